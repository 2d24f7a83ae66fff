package com.onegravity.sudoku.game.input;

import android.content.Context;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateManager;

/**
 * Input handler that combines digit-first and cell-first input.
 *
 * With the pencil off, the selected digit (or erase) stays checked and is applied to each tapped cell.
 * With the pencil on, a digit or erase is applied to the selected cell right away and the buttons
 * are unchecked again.
 */
public class InputHandlerMixed extends InputHandler {

    public InputHandlerMixed(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        super(context, stateManager, keypad, sudoku);
    }

    /**
     * Handles keypad digits only; other button types arrive through the toggle-button overload or
     * are ignored.
     */
    @Override
    public void onButtonSelected(KeypadListener.ButtonType buttonType, DigitButton button) {
        Keypad keypad = getKeypad();
        StateManager stateManager = getStateManager();
        State state = getState();
        int selectedDigit;
            switch (buttonType) {
                case DIGIT:
                    if (state.isPencilEnabled()) {
                        // pencil mode: apply the digit to the selected cell immediately
                        uncheckAllButtons();
                        selectedDigit = getButtonValue(button);
                        // The digit and the cleared erase flag are stored before setCell(), so the
                        // cell is set from the selection just made.
                        stateManager.onDigitSelected(selectedDigit);
                        stateManager.onEraseButtonChanged(false);
                        setCell();
                    } else {
                        // digit mode: keep only the selected digit button checked
                        for (DigitButton b : keypad.getDigitButtons().values()) {
                            // Exactly the tapped button stays checked. The keypad has already
                            // toggled it, so a second tap on the same digit would otherwise leave
                            // nothing checked.
                            b.setChecked(b.equals(button));
                            if (b.isChecked()) {
                                stateManager.onDigitSelected(getButtonValue(b));
                            }
                        }
                        // A digit and erase are never selected together.
                        keypad.getToggleButton(KeypadListener.ButtonType.ERASE).setChecked(false);
                        stateManager.onEraseButtonChanged(false);
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onButtonSelected(KeypadListener.ButtonType buttonType, KeypadToggleImageButton button) {
        Keypad keypad = getKeypad();
        StateManager stateManager = getStateManager();
        State state = getState();
        switch (buttonType) {
            case ERASE:
                // Erase is handled like a digit: at once in pencil mode, otherwise as a sticky
                // selection.
                if (state.isPencilEnabled()) {
                    // pencil mode: clear the selected cell immediately
                    uncheckAllButtons();
                    // Digit 0 together with the erase flag marks erase as the current action.
                    stateManager.onDigitSelected(0);
                    stateManager.onEraseButtonChanged(true);

                    clearCell();
                } else {
                    // erase mode: uncheck all digits and keep the erase button checked
                    for (DigitButton b : keypad.getDigitButtons().values()) {
                        b.setChecked(false);
                    }
                    stateManager.onDigitSelected(0);
                    // Forced on even if the click just toggled it off, so erase stays active for
                    // later cell taps.
                    keypad.getToggleButton(KeypadListener.ButtonType.ERASE).setChecked(true);
                    stateManager.onEraseButtonChanged(true);
                }
                break;
            case PENCIL:
                super.onButtonSelected(buttonType, button);
                // Pencil changes the mode, so the buttons are refreshed for the new mode.
                onStateChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks all digit buttons and the erase button
     */
    private void uncheckAllButtons() {
        for (DigitButton b : getKeypad().getDigitButtons().values()) {
            b.setChecked(false);
        }
        getKeypad().getToggleButton(KeypadListener.ButtonType.ERASE).setChecked(false);
    }

    @Override
    public void onCellTapped(CellCoordinates cell) {
        // The base class runs first, so the tapped cell is selected before setCell() applies to
        // it.
        super.onCellTapped(cell);
        if (getState().isPencilEnabled()) {
            // In pencil mode a tap only selects the cell and clears any leftover checked button.
            uncheckAllButtons();
        } else {
            // apply the currently checked digit (or erase) to the tapped cell
            setCell();
        }
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        updateButtons(false, getState().isPencilEnabled());
    }
}
