/*
 * Builds the InputHandler subclass that matches the input method stored in the current state. The
 * returned handler already listens to the state manager and the keypad, so a handler it replaces
 * needs destroy to stop reacting.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.state.StateManager;

public class InputHandlerFactory {

    public static InputHandler createInputHandler(Context context, StateManager stateManager, Keypad keypad, Sudoku sudoku) {
        InputHandler inputHandler = null;
        // An input method without a case here leaves the result null.
        switch (stateManager.getState().getInputMethod()) {
            case MIXED:
                inputHandler = new InputHandlerMixed(context, stateManager, keypad, sudoku);
                break;
            case DIGIT_FIRST:
                inputHandler = new InputHandlerDigitFirst(context, stateManager, keypad, sudoku);
                break;
            case CELL_FIRST:
                inputHandler = new InputHandlerCellFirst(context, stateManager, keypad, sudoku);
                break;
            case POPUP:
                inputHandler = new InputHandlerPopup(context, stateManager, keypad, sudoku);
                break;
        }
        return inputHandler;
    }

}
