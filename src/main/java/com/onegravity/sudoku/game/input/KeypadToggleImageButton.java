/*
 * Keypad button that holds a checked flag, read from the style when built and changed through
 * setChecked. Each real change calls refreshDrawableState, whose onCreateDrawableState adds the
 * custom checked state so a state-list background can show it.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.onegravity.sudoku.R;

/**
 * Keypad button that stays checked (erase, pencil, pause), shown through the custom drawable state
 * checked, like DigitButton.
 */
public class KeypadToggleImageButton extends KeypadImageButton {

    private static final int[] CHECKED_STATE_SET = { R.attr.state_checked };

    private boolean checked;

    public KeypadToggleImageButton(Context context) {
        this(context, null);
    }

    public KeypadToggleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyleKeypadToggle);
    }

    public KeypadToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The starting flag comes from the KeypadButton styleable's state_checked in the XML or
        // the default style, false when absent; the TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeypadButton, defStyle, 0);
        checked = a.getBoolean(R.styleable.KeypadButton_state_checked, false);
        a.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Refreshing only on a real change skips needless drawable updates for repeated calls with
        // the same value.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot per checked state is reserved first, because mergeDrawableStates writes
        // into free space at the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
