/*
 * Receives keypad presses; each onButtonSelected overload pairs the pressed button's ButtonType
 * with the button object of its own class.
 */
package com.onegravity.sudoku.game.input;

public interface KeypadListener {
	public enum ButtonType { DIGIT, ERASE, PENCIL, CHECK, HINT, UNDO, REDO, PAUSE, SAVE, CANCEL }
	
	public void onButtonSelected(ButtonType buttonType, DigitButton digitButton);
	public void onButtonSelected(ButtonType buttonType, KeypadImageButton keypadImageButton);
	public void onButtonSelected(ButtonType buttonType, KeypadToggleImageButton keypadToggleImageButton);
}
