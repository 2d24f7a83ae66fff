/*
 * Builds a radio-button row for one cloud provider. The constructors read the provider's title and
 * icon from indices 2 and 3 of the CloudProvider styleable, and onFinishInflate binds them to the
 * child views and keeps the radio button and the status view. Later calls toggle the status view
 * and the radio button, and check changes go to an OnSettingChangeListener with this row as the
 * source.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobfox.sdk.R;

public class ProviderSetting extends LinearLayout implements Setting {

    private String title; // name of the provider
    private Drawable icon; // icon of the provider

    /**
     * Both views are assigned in onFinishInflate, so every public method here needs inflation to
     * have finished first.
     */
    private RadioButton radioButton;
    private TextView statusView;

    public ProviderSetting(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ProviderSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ProviderSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.onegravity.sudoku.R.styleable.CloudProvider);
            title = a.getString(2);
            icon = a.getDrawable(3);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView title = (TextView) findViewById(com.mobfox.sdk.R.id.title);
        title.setText(this.title);

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        iconView.setImageDrawable(icon);

        radioButton = (RadioButton) findViewById(com.onegravity.sudoku10k.R.id.control);

        statusView = (TextView) findViewById(com.onegravity.sudoku10k.R.id.status);
    }

    public void setConnected(boolean connected) {
        // GONE collapses the status view when not connected, so it takes no space.
        statusView.setVisibility(connected ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the radio button changes its enabled state; the row is dimmed to half opacity, and
        // super.setEnabled is not called.
        radioButton.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.50f);
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public final boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setOnSettingChangeListener(OnSettingChangeListener onSettingChangeListener) {
        // Replaces any earlier listener on the radio button with a fresh wrapper around the given
        // one.
        radioButton.setOnCheckedChangeListener(new ProviderCheckListener(onSettingChangeListener));
    }

    /**
     * Forwards check changes of the radio button to the setting change listener.
     */
    private final class ProviderCheckListener implements CompoundButton.OnCheckedChangeListener {

        private OnSettingChangeListener listener;

        ProviderCheckListener(OnSettingChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            // Called for both checked and unchecked changes, with this row as the source; the
            // listener must be non-null, since it is not checked.
            listener.onSettingChanged(ProviderSetting.this, checked);
        }
    }

}
