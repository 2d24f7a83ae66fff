/*
 * Callbacks that StateManager delivers to each registered listener. For events that change State,
 * the new value is already stored before the callback runs, so a listener can read it back from
 * State.
 */
package com.onegravity.sudoku.game.state;

import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.input.InputMethod;

public interface StateListener {

	public void onPauseActivity();
	public void onResumeActivity();

	/**
	 * updateUI is passed through unchanged from StateManager.onPauseGame and is not kept in State.
	 */
	public void onPauseGame(boolean updateUI);
	public void onResumeGame();

	public void onHintModeChanged(boolean isHintMode);
	public void onShowHint(Hint hint, HintType hintType);
	
	public void onGameModeChanged(GameMode gameMode);
	public void onInputMethodChanged(InputMethod inputMethod);

	public void onShowWrongDigits(SudokuValidateMode mode);
	public void onUndoRedoPerformed();
	
	public void onDigitSelected(int digit);
	/**
	 * There is no matching callback for turning erase off.
	 */
	public void onEraseEnabled();
	public void onPencilChanged(boolean isChecked);
	public void onCellSelected(CellCoordinates cell);
	public void onCellTapped(CellCoordinates cell);
	public void onKeyPressed(int keycode);
	
}
