/*
 * Shows a dialog with nine digit buttons, an erase button and a close button, and passes the
 * choice back to the InputHandlerPopup that owns it. Every button gets an Integer tag and the same
 * click listener: digits carry 1 to 9, erase carries 0 and close carries 10. The listener treats a
 * tag between 1 and 9 as a digit and tells the two other buttons apart by view id. Each button
 * closes the dialog after any callback. The buttons are looked up only after the content view is
 * set, because they live in that layout.
 */
package com.onegravity.sudoku.game.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.onegravity.sudoku.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup dialog with the digit buttons, an erase button and a close button.
 */
public class InputHandlerPopupDialog extends Dialog {

    /**
     * 0 and 10 lie outside 1 to 9, so the listener never takes erase or close for a digit.
     */
    private static final int BUTTON_ERASE = 0;
    private static final int BUTTON_CLOSE = 10;

    /**
     * Receives the digit and erase callbacks; the dialog only forwards the choice and closes
     * itself.
     */
    private InputHandlerPopup inputHandler;

    private Map<Integer, Button> digitButtons;
    private Button eraseButton;
    private Button closeButton;

    /**
     * Shared by all eleven buttons, so the tag and view id are the only ways it can tell which
     * button was pressed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button gets an Integer tag in initializeButtons(); a view without one
            // would fail this cast.
            int buttonValue = (Integer) v.getTag();
            int buttonID = v.getId();
            // Tag 7, for example, passes the range test and is sent as a digit; erase's tag 0 and
            // close's tag 10 fail it and are routed by view id.
            if (buttonValue >= 1 && buttonValue <= 9) {
                // digit buttons
                inputHandler.onDigitButtonSelected((Button) v);
                // Closing after each digit makes one popup equal one entry; the next cell tap
                // opens it again.
                InputHandlerPopupDialog.this.cancel();
            } else if (buttonID == R.id.popup_erase) {
                // Erase button
                inputHandler.onEraseButtonSelected((Button) v);
                InputHandlerPopupDialog.this.cancel();
            } else if (buttonID == R.id.popup_close) {
                // Close button
                InputHandlerPopupDialog.this.cancel();
            }
        }
    };

    /**
     * Keeps the handler before the buttons are wired, since their click listener calls back into
     * it.
     */
    public InputHandlerPopupDialog(Context context, InputHandlerPopup inputHandler) {
        super(context);
        this.inputHandler = inputHandler;

        // no title bar
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setVisibility(View.GONE);

        // set layout
        setContentView(R.layout.popup_digits);

        // Must follow setContentView, or the lookups would not find the layout's buttons.
        initializeButtons();
    }

    private void initializeButtons() {
        // Keyed by digit, so each key is also the tag given to its button below.
        digitButtons = new HashMap<>();
        digitButtons.put(1, (Button) findViewById(R.id.button_1));
        digitButtons.put(2, (Button) findViewById(R.id.button_2));
        digitButtons.put(3, (Button) findViewById(R.id.button_3));
        digitButtons.put(4, (Button) findViewById(R.id.button_4));
        digitButtons.put(5, (Button) findViewById(R.id.button_5));
        digitButtons.put(6, (Button) findViewById(R.id.button_6));
        digitButtons.put(7, (Button) findViewById(R.id.button_7));
        digitButtons.put(8, (Button) findViewById(R.id.button_8));
        digitButtons.put(9, (Button) findViewById(R.id.button_9));
        // Each button's tag is set to its own map key, which is the value the click listener tests
        // for the 1 to 9 range.
        for (Integer digit : digitButtons.keySet()) {
            final Button button = digitButtons.get(digit);
            button.setTag(digit);
            button.setOnClickListener(onClickListener);
        }

        // Tag 0 keeps the erase button outside the digit range; the listener recognises it by its
        // view id.
        eraseButton = (Button) findViewById(R.id.popup_erase);
        eraseButton.setTag(BUTTON_ERASE);
        eraseButton.setOnClickListener(onClickListener);

        // Tag 10 keeps the close button outside the digit range; it only closes the dialog.
        closeButton = (Button) findViewById(R.id.popup_close);
        closeButton.setTag(BUTTON_CLOSE);
        closeButton.setOnClickListener(onClickListener);
    }

}
