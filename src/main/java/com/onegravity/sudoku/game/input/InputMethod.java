package com.onegravity.sudoku.game.input;

/**
 * The user can choose how he/she wants to enter the data into the game.
 * This setting defines the possible input methods.
 */
public enum InputMethod {

    /**
     * Digit-first with the pencil off and cell-first with it on; see InputHandlerMixed.
     */
    MIXED,
    DIGIT_FIRST,
    CELL_FIRST,
    POPUP

}
