/*
 * Clears one cell's pencil marks undoably: execute saves a clone of the notes at (x, y) and clears
 * them, and undo puts the saved copy back.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

public class OperationClearNotes implements Operation {
	
    private static final long serialVersionUID = -1395357320414900763L;
    
    private int x;
	private int y;
    private BitSet oldValue;
	
	public OperationClearNotes(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Unlike the grid-wide operations, this does not pause change propagation around the edit.
	 */
	public void execute(SudokuGrid grid) {
		Cell cell = grid.getCell(x, y);
		oldValue = (BitSet) cell.getNotes().clone();
		cell.clearNotes();
	}

	public void undo(SudokuGrid grid) {
		Cell cell = grid.getCell(x, y);
		cell.setNotes(oldValue);
	}

    public void redo(SudokuGrid grid) {
        execute(grid);
    }

    public long getEntityID() {
        return (long) Math.floor(Math.random() * Long.MAX_VALUE);
    }

}
