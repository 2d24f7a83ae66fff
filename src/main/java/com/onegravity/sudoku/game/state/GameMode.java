/*
 * Game modes; StateManager notifies listeners only when the mode actually changes.
 */
package com.onegravity.sudoku.game.state;

public enum GameMode {
	READ,
	PLAY,
	EDIT;
}
