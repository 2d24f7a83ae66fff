/*
 * Cell-first input: the player selects a cell and then presses a digit or erase, which is applied
 * at once to that cell. Buttons work as one-shot actions, so the digit and erase buttons are
 * unchecked on each press and on each cell tap. onStateChanged calls updateButtons(false, true) to
 * keep them unchecked, and pencil handling comes from the base class.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.StateManager;

public class InputHandlerCellFirst extends InputHandler {

    public InputHandlerCellFirst(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        super(context, stateManager, keypad, sudoku);
    }

    // button listener methods

    @Override
    public void onButtonSelected(ButtonType buttonType, DigitButton button) {
        StateManager stateManager = getStateManager();
        switch (buttonType) {
            case DIGIT:
                // Clearing the checks first means no digit stays lit after the press.
                uncheckAllButtons();
                int digit = getButtonValue(button);
                stateManager.onDigitSelected(digit);
                // The erase button was unchecked above, so setCell takes the digit branch and not
                // the erase branch.
                stateManager.onEraseButtonChanged(false);

                setCell();

                break;
            case ERASE:
                break;
        }
    }

    @Override
    public void onButtonSelected(ButtonType buttonType, KeypadToggleImageButton button) {
        StateManager stateManager = getStateManager();
        switch (buttonType) {
            case PENCIL:
                super.onButtonSelected(buttonType, button);
                break;
            case ERASE:
                uncheckAllButtons();
                // Digit 0 means that no digit is selected.
                stateManager.onDigitSelected(0);
                stateManager.onEraseButtonChanged(true);

                // clearCell does not read the erase button, so it erases even though the button
                // was just unchecked.
                clearCell();

                break;
        }
    }

    // other methods

    private void uncheckAllButtons() {
        Keypad keypad = getKeypad();
        for (DigitButton b : keypad.getDigitButtons().values()) {
            b.setChecked(false);
        }
        keypad.getToggleButton(ButtonType.ERASE).setChecked(false);
    }

    @Override
    public void onCellTapped(CellCoordinates selected) {
        super.onCellTapped(selected);

        // A newly selected cell starts with no digit or erase button lit.
        uncheckAllButtons();
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();

        updateButtons(false, true);
    }

}
