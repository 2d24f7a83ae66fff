/*
 * Clears the pencil marks of every cell in one undoable step: execute snapshots each cell's notes
 * into oldValues, indexed [x][y], before clearing them, and undo writes each snapshot back.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

public class OperationClearAllNotes implements Operation {
	
    private static final long serialVersionUID = -1395357320414900763L;
    
    /**
     * Filled by execute, so undo needs execute to have run first.
     */
    private BitSet[][] oldValues;
	
    public OperationClearAllNotes() {
	}
	
	public void execute(SudokuGrid grid) {
		grid.stopPropagateChanges();
		
	    oldValues = new BitSet[grid.getSize()][grid.getSize()];
	    
		for (int y = 0; y < grid.getSize(); y++) {
			for (int x = 0; x < grid.getSize(); x++) {
				Cell cell = grid.getCell(x, y);
                oldValues[x][y] = (BitSet) cell.getNotes().clone();
                cell.clearNotes();
			}
		}

		grid.resumePropagateChanges();
		grid.hasChanged();
	}

	public void undo(SudokuGrid grid) {
        grid.stopPropagateChanges();

		for (int y = 0; y < grid.getSize(); y++) {
			for (int x = 0; x < grid.getSize(); x++) {
				Cell cell = grid.getCell(x, y);
				cell.setNotes(oldValues[x][y]);
			}
		}
		
		grid.resumePropagateChanges();
		grid.hasChanged();
	}

    /**
     * Redo takes a fresh snapshot, so a following undo restores the notes as they were before the
     * redo.
     */
    public void redo(SudokuGrid grid) {
        execute(grid);
    }

    public long getEntityID() {
        return (long) Math.floor(Math.random() * Long.MAX_VALUE);
    }

}
