package com.onegravity.sudoku.game;

import android.app.Activity;

// TEMP skeleton, to be written (issue 6)
public class SudokuPlayActivity extends Activity {
	public static final String EXTRA_SUDOKU_ID = "com.onegravity.sudoku.game.sudoku_id";
}
