package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.util.AttributeSet;

// TEMP skeleton, to be written (issue 6)
public class KeypadToggleImageButton extends KeypadImageButton {
	private boolean checked;

	public KeypadToggleImageButton(Context context) {
		super(context);
	}

	public KeypadToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
