package com.onegravity.sudoku.game.state;

/**
 * DISABLED is the value State uses when assistance is disabled.
 */
public enum HighlightDigitMode {
	SEPARATE,
	TOGETHER,
	ADDITIONAL,
	DISABLED;
}
