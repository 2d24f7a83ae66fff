/*
 * Auto-pencil choices; State falls back to MANUAL whenever assistance is disabled.
 */
package com.onegravity.sudoku.game.state;

public enum AutoPencilMode {
	MANUAL,
	AUTO_ERASE,
	AUTO_SET;
}
