/*
 * Digit-first input: the player picks a digit or erase, which stays checked, and each later cell
 * tap applies it to the tapped cell through setCell. Among the digit buttons and erase, only one
 * is checked at a time. onStateChanged calls updateButtons(false, false), which restores these
 * checks from the state, and pencil handling comes from the base class.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.StateManager;

public class InputHandlerDigitFirst extends InputHandler {

    public InputHandlerDigitFirst(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        super(context, stateManager, keypad, sudoku);
    }

    // button listener methods

    @Override
    public void onButtonSelected(ButtonType buttonType, DigitButton button) {
        Keypad keypad = getKeypad();
        StateManager stateManager = getStateManager();
        switch (buttonType) {
            case DIGIT:
                // uncheck all other buttons
                for (DigitButton b : keypad.getDigitButtons().values()) {
                    // Only the pressed button ends up checked, and its value becomes the selected
                    // digit.
                    b.setChecked(b.equals(button));
                    if (b.isChecked()) {
                        stateManager.onDigitSelected(getButtonValue(b));
                    }
                }
                // Picking a digit turns erase off in both the keypad and the state, so setCell
                // places the digit and does not erase.
                keypad.getToggleButton(ButtonType.ERASE).setChecked(false);
                stateManager.onEraseButtonChanged(false);
                break;
            case ERASE:
                break;
        }
    }

    @Override
    public void onButtonSelected(ButtonType buttonType, KeypadToggleImageButton button) {
        Keypad keypad = getKeypad();
        StateManager stateManager = getStateManager();
        switch (buttonType) {
            case PENCIL:
                super.onButtonSelected(buttonType, button);
                break;
            case ERASE:
                // uncheck all other buttons
                for (DigitButton b : keypad.getDigitButtons().values()) {
                    b.setChecked(false);
                }
                // With digit 0 selected, only the erase branch of setCell can act on a tapped
                // cell.
                stateManager.onDigitSelected(0);
                // check erase button
                keypad.getToggleButton(ButtonType.ERASE).setChecked(true);
                stateManager.onEraseButtonChanged(true);
                break;
        }
    }

    // other methods

    @Override
    public void onCellTapped(CellCoordinates selected) {
        super.onCellTapped(selected);

        // The StateAdapter handling runs first, then the held digit or erase is applied to the
        // tapped cell.
        setCell();
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();

        updateButtons(false, false);
    }

}
