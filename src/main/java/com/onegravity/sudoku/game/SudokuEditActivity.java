package com.onegravity.sudoku.game;

import com.onegravity.sudoku.game.input.KeypadListener;
import com.onegravity.sudoku.game.state.GameMode;

/**
 * Edits a puzzle's givens: the play screen in GameMode.EDIT, where entered digits become givens.
 * Save stores the puzzle, Cancel (or back) leaves it as it was stored. It is started with
 * Intent.ACTION_EDIT and the long EXTRA_SUDOKU_ID.
 */
public class SudokuEditActivity extends SudokuPlayActivity {

	@Override
	protected GameMode getGameMode() {
		return GameMode.EDIT;
	}

	@Override
	protected void onButtonSelected(KeypadListener.ButtonType buttonType) {
		switch (buttonType) {
			case SAVE:
				// the givens changed, so a stored solution no longer fits
				grid.clearSolution();
				db.updateSudoku(sudoku);
				finish();
				break;
			case CANCEL:
				finish();
				break;
			default:
				super.onButtonSelected(buttonType);
		}
	}

}
