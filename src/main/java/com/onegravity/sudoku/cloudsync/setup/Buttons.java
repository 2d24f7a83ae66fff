/*
 * Holds a pair of button views whose text and visibility come from XML attributes, in two phases.
 * The constructors read indices 4 to 7 of the CloudProvider styleable into fields, and
 * onFinishInflate later copies those fields onto the child views with ids button1 and button2.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.onegravity.sudoku10k.R;

public class Buttons extends FrameLayout {

    private String button1Text;
    private String button2Text;
    private boolean button1Visible;
    private boolean button2Visible;

    public Buttons(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public Buttons(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public Buttons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Without attrs, as in the one-argument constructor, both texts stay null and both visibility
     * flags stay false, so both buttons end up invisible.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.onegravity.sudoku.R.styleable.CloudProvider);
            button1Text = a.getString(4);
            button1Visible = a.getBoolean(5, false);
            button2Text = a.getString(6);
            button2Visible = a.getBoolean(7, false);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView button1 = (TextView) findViewById(R.id.button1);
        button1.setText(button1Text);
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
        button1.setVisibility(button1Visible ? VISIBLE : INVISIBLE);

        TextView button2 = (TextView) findViewById(R.id.button2);
        button2.setText(button2Text);
        button2.setVisibility(button2Visible ? VISIBLE : INVISIBLE);
    }
}
