/*
 * Lets the player enter digits through a popup dialog that opens on a cell tap, instead of through
 * the keypad's digit buttons. A tap first goes to the base handler, then opens the popup if the
 * cell and the pencil settings allow it. The popup reports its choice back through
 * onDigitButtonSelected or onEraseButtonSelected. These store the digit and erase flag in the
 * StateManager and then write or clear the cell. From the keypad only the pencil toggle is
 * handled, and the popup is built once and reused for every later tap.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.widget.Button;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.AutoPencilMode;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.solver.model.Cell;

public class InputHandlerPopup extends InputHandler {

    /**
     * Stays null until the first tap that opens the popup, then holds the one dialog reused for
     * all later taps.
     */
    private InputHandlerPopupDialog popupDialog;

    public InputHandlerPopup(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        super(context, stateManager, keypad, sudoku);
    }

    /**
     * Called from the digit popup when a digit is selected
     *
     * @param button digit popup button
     */
    void onDigitButtonSelected(Button button) {
        int selectedDigit = getButtonValue(button);
        // Only digits 1 to 9 update the selected digit and clear the erase flag; any other value
        // skips that update.
        if (selectedDigit >= 1 && selectedDigit <= 9) {
            StateManager stateManager = getStateManager();
            stateManager.onDigitSelected(selectedDigit);
            stateManager.onEraseButtonChanged(false);
        }
        // Runs even when the range check fails, so the cell is then set from whatever digit the
        // StateManager already holds.
        setCell();
    }


    /**
     * Called from the digit popup when the erase button is selected
     *
     * @param button digit popup button
     */
    void onEraseButtonSelected(Button button) {
        StateManager stateManager = getStateManager();
        // Digit 0 with the erase flag set marks erase mode, the same pair the keypad handlers use
        // before clearing a cell.
        stateManager.onDigitSelected(0);
        stateManager.onEraseButtonChanged(true);
        clearCell();
    }

    @Override
    public void onButtonSelected(KeypadListener.ButtonType buttonType, DigitButton button) {
        // The switch has no cases, so every digit button event from the keypad is dropped here.
        switch (buttonType) {
            // ignore because digit input is done in the pop up menu
        }
    }

    @Override
    public void onButtonSelected(KeypadListener.ButtonType buttonType, KeypadToggleImageButton button) {
        switch (buttonType) {
            // Only the pencil toggle is passed to the base handler; erase, pause and other toggle
            // events from the keypad do nothing here.
            case PENCIL:
                super.onButtonSelected(buttonType, button);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCellTapped(CellCoordinates cellCoord) {
        super.onCellTapped(cellCoord);

        // open popup if possible
        Cell cell = cellCoord != null ? getSudoku().getGrid().getCell(cellCoord.getX(), cellCoord.getY()) : null;
        State state = getState();
        // The popup opens only if both parts hold: the tapped cell is not a GIVEN cell during
        // PLAY, and pencil mode is not combined with AUTO_SET. For example, tapping a given cell
        // in PLAY mode shows nothing, and so does any tap while pencil is on with AUTO_SET.
        if ((getState().getGameMode() != GameMode.PLAY || cell == null || cell.getType() != Cell.Type.GIVEN) &&
                (!state.isPencilEnabled() || state.getAutoPencilMode() != AutoPencilMode.AUTO_SET)) {
            // The dialog is created on first use only; the cancel settings are reapplied before
            // each show.
            popupDialog = popupDialog == null ? new InputHandlerPopupDialog(getContext(), this) : popupDialog;
            popupDialog.setCancelable(true);
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.show();
        }
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        updateButtons(true, true);
    }

}
