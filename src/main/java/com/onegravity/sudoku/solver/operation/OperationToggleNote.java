package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

/**
 * Operation to (un)set a candidate/pencil-mark (= note).
 */
public class OperationToggleNote implements Operation {

	private static final long serialVersionUID = 3060410714441952892L;

	//  internal representation of the position
	private int x;
	private int y;
	
	/** the value */
	private int digit;

	/** the notes of the cell before toggling, used for undo */
	private BitSet oldValue;

	public OperationToggleNote(int x, int y, int digit) {
		this.x = x;
		this.y = y;
		this.digit = digit;
	}

	@Override
	public void execute(SudokuGrid grid) {
		Cell cell = grid.getCell(x,y);
		
		// store the old value for undo
		oldValue = (BitSet)cell.getNotes().clone();
		cell.toggleNote(digit); 
	}

	@Override
	public void undo(SudokuGrid grid) {
		Cell cell = grid.getCell(x,y);
		// Restores the whole note set saved by the last execute(), not just the toggled digit.
		cell.setNotes(oldValue);
	}

	@Override
	public void redo(SudokuGrid grid) {
		// Redo takes a new snapshot of the notes before toggling again.
		execute(grid);
	}

	@Override
	public long getEntityID() {
		return (x << 16) + y;
	}

}
