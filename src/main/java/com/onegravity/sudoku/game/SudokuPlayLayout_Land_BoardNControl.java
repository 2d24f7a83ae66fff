/*
 * Measures a landscape row holding the sudoku board and the control area. The board is sized
 * first, bounded by the shorter side, and the control area gets the width left over. If the
 * controls need more than that, the board is measured again, smaller. The row then reports the
 * combined width and the taller child's height, capped by the space it was offered.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.onegravity.sudoku.R;

public class SudokuPlayLayout_Land_BoardNControl extends LinearLayout {

	public SudokuPlayLayout_Land_BoardNControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int boardWidth, boardHeight, controlWidth, controlHeight;

		View sudokuBoard = findViewById(R.id.sudoku_board_container);
		
		// The board gets at most the shorter side in both directions, so it can stay square; on
		// 800x480 that is 480.
		int size = Math.min(width,height);
		sudokuBoard.measure(
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
		boardWidth = sudokuBoard.getMeasuredWidth();
		boardHeight = sudokuBoard.getMeasuredHeight();

		int maxControlWidth = width - boardWidth;
		int maxControlHeight = height;

		View controlArea = findViewById(R.id.sudoku_control_area);
		// UNSPECIFIED lets the control area report its natural size before it is fitted to the
		// leftover space.
		controlArea.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		controlWidth = controlArea.getMeasuredWidth();
		controlHeight = controlArea.getMeasuredHeight();

		// make sure the control area width is the min of the max width
		if (controlWidth < maxControlWidth) {
			// Example: natural width 200 but 320 free (800 - 480), so it is remeasured at exactly
			// 320 by the full height.
			controlArea.measure(
					MeasureSpec.makeMeasureSpec(maxControlWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(maxControlHeight, MeasureSpec.EXACTLY));
			controlWidth = controlArea.getMeasuredWidth();
			controlHeight = controlArea.getMeasuredHeight();
		}

		// are we too big for the display?
		// --> measure the board again in order to leave room for the control area 
		if (controlWidth > maxControlWidth) {
			// Example: the controls need 350 of 800, so the board is limited to min(450, 480) =
			// 450.
			int newSize = Math.min(width - controlWidth, height);
			sudokuBoard.measure(
					MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.AT_MOST));
			boardWidth = sudokuBoard.getMeasuredWidth();
			boardHeight = sudokuBoard.getMeasuredHeight();
		}
		
		// The totals never exceed the offered size, even when the children measured larger.
		width = Math.min(controlWidth + boardWidth, width);
		height = Math.min(Math.max(controlHeight, boardHeight), height);
		setMeasuredDimension(width, height);
	}

}
