/*
 * Callbacks fired when the grid changes and when a puzzle is solved, manually or not.
 */
package com.onegravity.sudoku;

public interface SudokuListener {
    public void onGridChanged();
    
    public void onSolved(Sudoku sudoku, boolean wasManuallySolved);
}
