/*
 * Validation levels used by the check-puzzle and error-highlight settings; State uses DISABLED
 * when assistance is off.
 */
package com.onegravity.sudoku.game.state;

public enum SudokuValidateMode {
	DISABLED,
	ILLOGICAL,
	INCORRECT;
}
