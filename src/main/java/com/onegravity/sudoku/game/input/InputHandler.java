/*
 * Turns keypad presses and game-state events into commands on the sudoku grid and into keypad
 * button states. The constructor registers the handler as both state listener and keypad listener,
 * and destroy removes both. setCell and clearCell read the selected cell, the selected digit,
 * pencil mode and auto-pencil mode from the shared State, then run grid commands. After a value
 * change, checkDigitCompleted recounts the digits and marks the buttons of digits placed nine
 * times. Subclasses choose when setCell and clearCell run and how buttons toggle, and
 * updateButtons syncs enabled and checked flags with the state.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.widget.Button;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.AutoPencilMode;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

public abstract class InputHandler extends StateAdapter implements KeypadListener {

    private Context context;

    private Sudoku sudoku;
    private SudokuGrid grid;

    private StateManager stateManager;

    private Keypad keypad;

    /**
     * Fetched once in the constructor and then read by setCell, clearCell, checkDigitCompleted and
     * the button handlers.
     */
    private State state;

    public InputHandler(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        this.context = context;

        this.stateManager = stateManager;

        this.keypad = keypad;

        this.sudoku = sudoku;
        this.grid = sudoku.getGrid();

        // initialize variables holding some game state variables
        state = stateManager.getState();

        stateManager.addStateListener(this);
        keypad.addKeypadListener(this);

        // This runs inside the superclass constructor, so subclass overrides of onStateChanged
        // execute before the subclass constructor body.
        onStateChanged();
    }

    public void reset() {
        onStateChanged();
    }

    /**
     * Without this, the handler would keep receiving state and keypad events and would keep
     * editing the grid.
     */
    public void destroy() {
        stateManager.removeStateListener(this);
        keypad.removeKeypadListener(this);
    }

    protected void setCell() {
        // Every mode except EDIT counts as play mode for the grid commands.
        boolean isPlayMode = state.getGameMode() != GameMode.EDIT;

        // get selected cell and digit
        CellCoordinates sel = state.getSelectedCell();
        // The zero defaults are never used, because every grid command below requires a non-null
        // cell.
        int x = 0; int y = 0;
        Cell cell = null;
        if (sel != null) {
            x = sel.getX();
            y = sel.getY();
            cell = grid.getCell(x, y);
        }
        AutoPencilMode autoPencilMode = state.getAutoPencilMode();

        // change current cell
        boolean changeCell = cell != null && (cell.getType() != Cell.Type.GIVEN || state.getGameMode() == GameMode.EDIT);

        if (changeCell) {
            boolean enablePencil = state.isPencilEnabled();
            // Erase takes precedence over the selected digit: with pencil on it clears notes,
            // otherwise it clears the value.
            if (keypad.getToggleButton(ButtonType.ERASE).isChecked()) {
                if (enablePencil) {
                    // In AUTO_SET mode the notes are not changed here.
                    if (autoPencilMode != AutoPencilMode.AUTO_SET) {
                        grid.executeClearNotes(x, y, isPlayMode);
                    }
                } else {
                    grid.executeClearValue(x, y, isPlayMode, state.isComputeRecursivePencilMarks(),
                            autoPencilMode == AutoPencilMode.AUTO_ERASE, autoPencilMode == AutoPencilMode.AUTO_SET);
                    checkDigitCompleted();
                }
            } else {
                boolean enableEdit = true;

                int digit = state.getSelectedDigit();
                // In pencil mode the digit toggles a note and never sets a value.
                if (enablePencil) {
                    if (state.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                        grid.executeToggleNote(x, y, digit, isPlayMode);
                        checkDigitCompleted();
                    }
                    enableEdit = false;
                } else if (digit < 1 || digit > 9) {
                    enableEdit = false;
                }

                if (enableEdit) {
                    // Entering the digit already in the cell clears it, so it works as a toggle: a
                    // cell holding 5 is cleared by 5, and set to 3 by 3.
                    if (cell.getValue() == digit) {
                        grid.executeClearValue(x, y, isPlayMode, state.isComputeRecursivePencilMarks(),
                                autoPencilMode == AutoPencilMode.AUTO_ERASE, autoPencilMode == AutoPencilMode.AUTO_SET);
                        checkDigitCompleted();
                    } else {
                        // Values entered in EDIT mode become givens, and otherwise they are
                        // player-set values.
                        grid.executeSetValue(x, y, digit, (state.getGameMode() == GameMode.EDIT ?
                                            Cell.Type.GIVEN :
                                            Cell.Type.SET),
                                isPlayMode, state.isComputeRecursivePencilMarks(), autoPencilMode == AutoPencilMode.AUTO_ERASE,
                                autoPencilMode == AutoPencilMode.AUTO_SET);
                        checkDigitCompleted();
                    }
                }
            }
        }
    }

    /**
     * Like setCell, but it always erases without looking at the erase button: notes in pencil
     * mode, otherwise the value.
     */
    protected void clearCell() {
        boolean isPlayMode = state.getGameMode() != GameMode.EDIT;
        AutoPencilMode autoPencilMode = state.getAutoPencilMode();

        // get selected cell
        CellCoordinates sel = state.getSelectedCell();
        int x = 0; int y = 0;
        Cell cell = null;
        if (sel != null) {
            x = sel.getX();
            y = sel.getY();
            cell = grid.getCell(x, y);
        }

        // change current cell
        boolean changeCell = cell != null && (cell.getType() != Cell.Type.GIVEN || state.getGameMode() == GameMode.EDIT);
        if (changeCell) {
            boolean enablePencil = state.isPencilEnabled();
            if (enablePencil) {
                if (autoPencilMode != AutoPencilMode.AUTO_SET) {
                    grid.executeClearNotes(x, y, isPlayMode);
                }
            } else {
                grid.executeClearValue(x, y, isPlayMode, state.isComputeRecursivePencilMarks(),
                        autoPencilMode == AutoPencilMode.AUTO_ERASE, autoPencilMode == AutoPencilMode.AUTO_SET);
                checkDigitCompleted();
            }
        }
    }

    /**
     * getCounts is indexed by digit minus one, and a count of 9 means that digit is fully placed;
     * if counts[3] is 9, the button for digit 4 is marked completed. When highlighting is off, the
     * completed flags are left as they are.
     */
    private void checkDigitCompleted() {
        if (state.highlightCompletedDigits()) {
            int[] counts = grid.getCounts();
            for (int digit = 1; digit <= 9; digit++) {
                // Digit buttons are looked up by digit value, and any missing button is skipped.
                DigitButton button = keypad.getDigitButtons().get(digit);
                if (button != null) {
                    button.setCompleted(counts[digit-1] == 9);
                }
            }
        }
    }

    protected Context getContext() {
        return context;
    }

    protected Sudoku getSudoku() {
        return sudoku;
    }

    protected StateManager getStateManager() {
        return stateManager;
    }

    protected State getState() {
        return state;
    }

    protected Keypad getKeypad() {
        return keypad;
    }

    protected int getButtonValue(Button button) {
        // The button tag must hold the digit as text; a non-numeric tag makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(button.getTag().toString());
    }

    // button listener methods

    @Override
    public void onButtonSelected(ButtonType buttonType, DigitButton button) {
        switch (buttonType) {
            case DIGIT:
                // Only a press that leaves the button checked selects its digit.
                if (button.isChecked()) {
                    stateManager.onDigitSelected(getButtonValue(button));
                }
                break;
            case ERASE:
                break;
        }
    }

    @Override
    public void onButtonSelected(ButtonType buttonType, KeypadToggleImageButton button) {
        switch (buttonType) {
            case PENCIL:
                stateManager.onPencilButtonChanged(button.isChecked());
                break;
            case ERASE:
                stateManager.onEraseButtonChanged(button.isChecked());
                break;
        }
    }

    @Override
    public void onButtonSelected(ButtonType buttonType, KeypadImageButton button) {}

    // state listener methods

    @Override
    public void onGameModeChanged(GameMode newGameMode) {
        // Each of these state events resyncs the keypad through onStateChanged after the
        // StateAdapter handling.
        super.onGameModeChanged(newGameMode);

        onStateChanged();
    }

    @Override
    public void onHintModeChanged(boolean hintModeOn) {
        super.onHintModeChanged(hintModeOn);

        onStateChanged();
    }

    @Override
    public void onUndoRedoPerformed() {
        super.onUndoRedoPerformed();

        onStateChanged();
    }

    @Override
    public void onPauseGame(boolean updateUI) {
        super.onPauseGame(updateUI);

        onStateChanged();
    }

    @Override
    public void onResumeGame() {
        super.onResumeGame();

        onStateChanged();
    }

    // other methods

    protected void onStateChanged() {
        // The base behaviour only refreshes the completed markers, and subclasses add button
        // syncing on top of it.
        checkDigitCompleted();
    }

    /**
     * disableDigitButtons disables the digit and erase buttons, and resetDigits unchecks them;
     * neither flag affects the pencil button.
     */
    protected void updateButtons(boolean disableDigitButtons, boolean resetDigits) {
        Keypad keypad = getKeypad();
        StateManager stateManager = getStateManager();
        State state = stateManager.getState();

        // information from the state manager
        boolean pencilButtonEnabled = !state.isPausedGame() && state.getGameMode() != GameMode.READ;
        boolean buttonsEnabled = !disableDigitButtons && !state.isPausedGame() && state.getGameMode() != GameMode.READ;
        int selectedDigit = state.getSelectedDigit();
        boolean eraseEnabled = state.isEraseEnabled();
        boolean pencilEnabled = state.isPencilEnabled();

        for (DigitButton button : keypad.getDigitButtons().values()) {
            button.setEnabled(buttonsEnabled);
            // A digit shows as checked only when it is the selected digit and erase is off.
            boolean isSelected = !eraseEnabled && getButtonValue(button) == selectedDigit;
            button.setChecked(resetDigits ? false : isSelected);
        }

        KeypadToggleImageButton eraseButton = keypad.getToggleButton(ButtonType.ERASE);
        boolean erase = resetDigits ? false : eraseEnabled;
        eraseButton.setEnabled(buttonsEnabled);
        eraseButton.setChecked(erase);

        KeypadToggleImageButton pencilButton = keypad.getToggleButton(ButtonType.PENCIL);
        pencilButton.setEnabled(pencilButtonEnabled);
        // The pencil check always mirrors the state, even when resetDigits is true.
        pencilButton.setChecked(pencilEnabled);
    }

}
