/*
 * Builds and drives the exact-entry view of the color picker, where the user types two hex digits
 * per channel. createView must run first: it inflates the layout, caches the four fields and the
 * wheel, fills the fields from the old color and attaches one shared watcher. showWithColor and
 * hideKeyboard then reuse those cached views. Each edit is reparsed from all four fields into a
 * color that goes to the wheel's new center and to the listener, while setFieldTexts raises
 * suppressWatcher so its own writes are not treated as user edits.
 */
package com.onegravity.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ExactColorController
{
    /**
     * All five view fields are set in createView and stay null until then, so showWithColor and
     * hideKeyboard must not be called before it.
     */
    private EditText alphaField;
    private EditText redField;
    private EditText greenField;
    private EditText blueField;
    private ColorWheelView colorWheel;

    /**
     * True only while setFieldTexts is writing the fields, which makes afterTextChanged skip each
     * of those four writes.
     */
    private boolean suppressWatcher;
    private final int oldColor;
    /**
     * Replaced only by showWithColor; edits in the fields do not update it, they reach only the
     * wheel and the listener.
     */
    private int newColor;
    private final boolean showAlpha;
    private ColorChangeListener listener;

    ExactColorController(final int oldColor, final int newColor, final boolean showAlpha, final ColorChangeListener listener)
    {
        this.oldColor = oldColor;
        this.newColor = newColor;
        this.showAlpha = showAlpha;
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    final View createView(final Context context)
    {
        final View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_color_exact, null);

        alphaField = (EditText) dialogContent.findViewById(R.id.exactA);
        redField = (EditText) dialogContent.findViewById(R.id.exactR);
        greenField = (EditText) dialogContent.findViewById(R.id.exactG);
        blueField = (EditText) dialogContent.findViewById(R.id.exactB);

        //limit string to a maximum of 2 characters to match HTML color format (#AARRGGBB)
        final InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(2) };
        alphaField.setFilters(filters);
        redField.setFilters(filters);
        greenField.setFilters(filters);
        blueField.setFilters(filters);

        // GONE rather than INVISIBLE, so a hidden alpha field takes no layout space; showAlpha is
        // also passed to fromHexStrings when the fields are parsed.
        alphaField.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
        // The fields are filled before the watcher is attached, so this first fill never reaches
        // the listener, whatever the suppress flag holds.
        setFieldTexts(oldColor);

        alphaField.addTextChangedListener(textWatcher);
        redField.addTextChangedListener(textWatcher);
        greenField.addTextChangedListener(textWatcher);
        blueField.addTextChangedListener(textWatcher);

        colorWheel = (ColorWheelView) dialogContent.findViewById(R.id.picker_exact);
        colorWheel.setOldCenterColor(oldColor);
        colorWheel.setNewCenterColor(newColor);

        return dialogContent;
    }

    final void showWithColor(final Context context, final int newColor)
    {
        // The old center keeps the constructor's color; only the new center and the fields follow
        // the color passed here.
        this.newColor = newColor;
        setFieldTexts(newColor);
        colorWheel.setOldCenterColor(oldColor);
        colorWheel.setNewCenterColor(newColor);

        //open soft keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard targets the red field, which is always visible, unlike alpha.
        imm.showSoftInput(redField, 0);
    }

    final void hideKeyboard(final Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(alphaField.getWindowToken(), 0);
    }

    private void setFieldTexts(final int color)
    {
        // Each setText below fires afterTextChanged synchronously, so the flag must be raised
        // before the first call and cleared only after the last.
        suppressWatcher = true;
        final String[] hex = ColorConverter.toHexStrings(color);
        alphaField.setText(hex[0]);
        redField.setText(hex[1]);
        greenField.setText(hex[2]);
        blueField.setText(hex[3]);
        suppressWatcher = false;
    }

    //only afterTextChanged() is used here
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

        @Override
        public final void afterTextChanged(final Editable s)
        {
            if (!suppressWatcher)
            {
                try
                {
                    // All four fields are reread on each keystroke, so the color reflects the
                    // whole current input and not just the edited field; the Editable argument is
                    // unused.
                    final int newColor = ColorConverter.fromHexStrings(
                            alphaField.getText().toString(),
                            redField.getText().toString(),
                            greenField.getText().toString(),
                            blueField.getText().toString(),
                            showAlpha);
                    colorWheel.setNewCenterColor(newColor);

                    // The listener may be null; the wheel is updated either way.
                    if (listener != null)
                    {
                        listener.onColorChanged(newColor);
                    }
                }
                catch (final NumberFormatException ignored)
                {
                    // incomplete or invalid input, ignore until it can be parsed
                }
            }
        }
    };
}
