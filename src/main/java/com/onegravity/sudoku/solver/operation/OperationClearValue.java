/*
 * Removes the value from one cell undoably, optionally recomputing the pencil marks of the whole
 * grid through a nested OperationComputeCandidates. Execute saves the cell's candidates and type
 * before clearing; undo restores them and, if recomputation ran, undoes the nested operation too.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

public class OperationClearValue implements Operation {

    private static final long serialVersionUID = -3347617184949479883L;

	private int x, y;
	private BitSet oldValue;
	private Cell.Type oldType;
	
	private boolean recursivePencilMarks = false;
	private boolean clearPencilMarks = false;
	private boolean computePencilMarks = false;
	
	/**
	 * Created anew on each execute when computePencilMarks is set; undo depends on it being the
	 * instance from the latest execute.
	 */
	private OperationComputeCandidates opComputeCandidates;

	public OperationClearValue(int x, int y, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks) {
        this.x = x;
        this.y = y;
        this.recursivePencilMarks = recursivePencilMarks;
        this.clearPencilMarks = clearPencilMarks;
        this.computePencilMarks = computePencilMarks;
	}

	public void execute(SudokuGrid grid) {
        grid.stopPropagateChanges();

		Cell cell = grid.getCell(x, y);
		// Candidates and type are saved together because setCandidates in undo takes both.
		oldValue = (BitSet) cell.getCandidates().clone();
        oldType = cell.getType();
        cell.clearValue();

        if (computePencilMarks) {
            opComputeCandidates = new OperationComputeCandidates(recursivePencilMarks);
            opComputeCandidates.execute(grid);
        }
        
        grid.resumePropagateChanges();
        grid.hasChanged();
    }

	public void undo(SudokuGrid grid) {
        grid.stopPropagateChanges();

        Cell cell = grid.getCell(x, y);
		// The cell is restored before the nested undo puts back the other cells' pencil marks.
		cell.setCandidates(oldValue, oldType);
        if (computePencilMarks) {
        	opComputeCandidates.undo(grid);
        }
        else if (clearPencilMarks) {
            cell.isEmpty();
        }

        grid.resumePropagateChanges();
		grid.hasChanged();
	}

    public void redo(SudokuGrid grid) {
        execute(grid);
    }

    public long getEntityID() {
        return (long) Math.floor(Math.random() * Long.MAX_VALUE);
    }

}
