/*
 * Abstract base for the game's play layouts: it skips drawing its own content and makes each
 * subclass report whether it is landscape.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SudokuPlayLayout extends LinearLayout {

	public SudokuPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
	}

	public abstract boolean isLandscape();

}
