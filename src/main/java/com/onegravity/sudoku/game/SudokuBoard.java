package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.StateManager;

// TEMP skeleton, to be written (issue 6)
public class SudokuBoard extends View {
	public SudokuBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(StateManager stateManager, Sudoku sudoku) {
	}
}
