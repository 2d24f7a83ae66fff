/*
 * A Button that carries two extra on/off flags, checked and completed, and exposes them as custom
 * drawable states so that a state-list drawable can style each combination. Both flags start from
 * the KeypadButton styled attributes. Each setter calls refreshDrawableState only when the value
 * really changes, which makes the framework call onCreateDrawableState again.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.onegravity.sudoku.R;

public class DigitButton extends Button {

    /**
     * One-element arrays, as mergeDrawableStates expects, holding the custom state attributes that
     * are appended while the matching flag is true.
     */
    private static final int[] CHECKED_STATE_SET = { R.attr.state_checked };
    private static final int[] COMPLETED_STATE_SET = { R.attr.state_completed };

    private boolean checked;
    private boolean completed;

    public DigitButton(Context context) {
        this(context, null);
    }

    public DigitButton(Context context, AttributeSet attrs) {
        // Inflation from XML without an explicit style falls back to the keypad toggle button
        // style attribute.
        this(context, attrs, R.attr.buttonStyleKeypadToggle);
    }

    public DigitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values come from the XML attributes first, then from the style named by defStyle; the
        // TypedArray must be recycled once both flags are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeypadButton, defStyle, 0);
        checked = a.getBoolean(R.styleable.KeypadButton_state_checked, false);
        completed = a.getBoolean(R.styleable.KeypadButton_state_completed, false);
        a.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void setCompleted(boolean completed) {
        if (this.completed != completed) {
            this.completed = completed;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot per custom state so that mergeDrawableStates has room; for example, if
        // the base states need 3 slots, the array gets 5 and up to two custom states fit.
        extraSpace += CHECKED_STATE_SET.length + COMPLETED_STATE_SET.length;
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        if (completed) {
            mergeDrawableStates(drawableState, COMPLETED_STATE_SET);
        }
        return drawableState;
    }

}
