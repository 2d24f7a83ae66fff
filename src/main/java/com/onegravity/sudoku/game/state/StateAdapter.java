/*
 * Implements every StateListener callback as an empty method, so a subclass overrides only the
 * events it needs and can still be passed to StateManager.addStateListener. Because it is
 * abstract, it is used only through a subclass.
 */
package com.onegravity.sudoku.game.state;

import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.input.InputMethod;

public abstract class StateAdapter implements StateListener {

	@Override
	public void onPauseActivity() { }

	@Override
	public void onResumeActivity() { }

	@Override
	public void onPauseGame(boolean updateUI) { }

	@Override
	public void onResumeGame() { }

	@Override
	public void onHintModeChanged(boolean isHintMode) { }

	@Override
	public void onShowHint(Hint hint, HintType hintType) { }
	
	@Override
	public void onGameModeChanged(GameMode gameMode) {	}

	@Override
	public void onInputMethodChanged(InputMethod inputMethod) { }

	@Override
	public void onShowWrongDigits(SudokuValidateMode mode) { }

	@Override
	public void onUndoRedoPerformed() { }

	@Override
	public void onDigitSelected(int digit) { }

	/**
	 * Runs only when erase is switched on; StateManager sends no callback when erase is switched
	 * off.
	 */
	@Override
	public void onEraseEnabled() { }
	
	@Override
	public void onPencilChanged(boolean isChecked) { }

	@Override
	public void onCellSelected(CellCoordinates cell) { }

	@Override
	public void onCellTapped(CellCoordinates cell) { }

	@Override
	public void onKeyPressed(int keycode) { }

}
