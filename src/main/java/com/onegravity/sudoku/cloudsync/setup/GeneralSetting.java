/*
 * Builds a check-box setting row from XML. The constructors read a title and a summary from
 * indices 0 and 1 of the CloudProvider styleable, and onFinishInflate places them in the child
 * views and keeps the check box, on which the remaining methods operate. Check changes are
 * forwarded to an OnSettingChangeListener, with this row as the source.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobfox.sdk.R;

public class GeneralSetting extends LinearLayout implements Setting {

    private String title;
    private String summary;

    /**
     * Assigned in onFinishInflate; setEnabled, setChecked, isChecked and
     * setOnSettingChangeListener need inflation to have finished first.
     */
    private CheckBox checkBox;

    public GeneralSetting(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public GeneralSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public GeneralSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.onegravity.sudoku.R.styleable.CloudProvider);
            title = a.getString(0);
            summary = a.getString(1);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView title = (TextView) findViewById(com.mobfox.sdk.R.id.title);
        title.setText(this.title);

        TextView summary = (TextView) findViewById(com.onegravity.sudoku10k.R.id.summary);
        summary.setText(this.summary);

        checkBox = (CheckBox) findViewById(com.onegravity.sudoku10k.R.id.control);
    }

    @Override
    public void setEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.50f);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnSettingChangeListener(OnSettingChangeListener onSettingChangeListener) {
        // Each call installs a fresh wrapper, replacing any earlier listener on the check box.
        checkBox.setOnCheckedChangeListener(new GeneralCheckListener(onSettingChangeListener));
    }

    /**
     * Forwards check changes of the check box to the setting change listener.
     */
    private final class GeneralCheckListener implements CompoundButton.OnCheckedChangeListener {

        private OnSettingChangeListener listener;

        GeneralCheckListener(OnSettingChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            // The wrapped listener is called without a null check, so the listener passed in must
            // be non-null.
            listener.onSettingChanged(GeneralSetting.this, checked);
        }
    }
}
