/*
 * Reversible, serializable grid edit: execute applies it to a SudokuGrid, undo reverts it, and
 * redo reapplies it.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.io.Serializable;

public interface Operation extends Serializable {
	
	public void execute(SudokuGrid grid);

	public void undo(SudokuGrid grid);

    public void redo(SudokuGrid grid);

    public long getEntityID();
	
}
