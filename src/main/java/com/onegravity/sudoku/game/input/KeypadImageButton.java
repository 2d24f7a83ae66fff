package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

// TEMP skeleton, to be written (issue 6)
public class KeypadImageButton extends ImageButton {
	public KeypadImageButton(Context context) {
		super(context);
	}

	public KeypadImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
