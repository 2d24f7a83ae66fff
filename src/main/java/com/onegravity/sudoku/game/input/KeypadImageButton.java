package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Keypad button without an image: it shows its content description as a centered word on its
 * background.
 */
public class KeypadImageButton extends ImageButton {

    private Paint labelPaint;

    public KeypadImageButton(Context context) {
        this(context, null);
    }

    public KeypadImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public KeypadImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null) {
            // baseline placed so the text's middle sits on the button's middle
            float y = (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2;
            canvas.drawText(label.toString(), getWidth() / 2f, y, labelPaint);
        }
    }

}
