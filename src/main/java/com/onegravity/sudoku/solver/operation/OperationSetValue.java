package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

/**
 * The operation to set/reset a cell value (i.e. place a number).
 */
public class OperationSetValue implements Operation {

	private static final long serialVersionUID = 8378565488461821956L;

	//  internal representation of the position
	private int x;
	private int y;
	
	/** the new value */
	private int value;
	private Cell.Type type;
	
	/** old value */
	private BitSet oldValue;
	private Cell.Type oldType;
	/** the old pencil marks of all cells, used when they are removed recursively */   
	private BitSet[][] oldValues;

	/** should the pencil marks be recursively removed? */
	private boolean recursivePencilMarks = false;
	/** should the pencil marks be removed? */
	private boolean clearPencilMarks = false;
	/** should the pencil marks be (re-)computed? */
	private boolean computePencilMarks = false;
	
	/** if we recompute the candidates we need this operation for undo() */
	private OperationComputeCandidates opComputeCandidates;
	/** if we just remove the pencil marks we need this for undo()  */
	private byte[] neighbors;
	// for redo() all we need to do is execute again
	
	public OperationSetValue(int x, int y, int value, Cell.Type type, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks) {
		this.x = x;
		this.y = y;
		this.value = value;
		this.type = type;
		this.recursivePencilMarks = recursivePencilMarks;
		this.clearPencilMarks = clearPencilMarks;
		this.computePencilMarks = computePencilMarks;
	}

	@Override
	public void execute(SudokuGrid grid) {
		// Propagation is paused while the value and pencil marks change, then resumed and
		// announced once by hasChanged() at the end.
		grid.stopPropagateChanges();

		// set the value
		Cell theCell = grid.getCell(x, y);
		// A clone, so that later edits to the cell's candidates cannot alter what undo() restores.
		oldValue = (BitSet)theCell.getCandidates().clone();
		oldType = theCell.getType();

		theCell.setValue(value, type);

		if (computePencilMarks) {
			// compute and set the pencil marks for the empty cells in the specified grid
			opComputeCandidates = new OperationComputeCandidates(recursivePencilMarks);
			opComputeCandidates.execute(grid);
		} else if (clearPencilMarks) {
			// remove the pencil marks here, i.e. restore them during undo
			if (recursivePencilMarks) {
				int size = grid.getSize();
				oldValues = new BitSet[size][size];
				for (int y = 0; y < size; ++y) {
					for (int x = 0; x < size; ++x) {
						Cell cell = grid.getCell(x, y);
						// Saved only for empty cells and the target cell that have notes; a null
						// entry tells undo() to leave that cell alone.
						oldValues[x][y] = (cell.isEmpty() || cell == theCell) && cell.hasNotes()
								? (BitSet)cell.getNotes().clone()
								: null;
					}
				}
				// The snapshot above must be taken before this call, because the removal changes
				// notes in other cells.
				Helper.removePencilMarks(grid, x, y, value, recursivePencilMarks);
			} else {
				// The non-recursive removal returns the affected neighbors, which undo() passes
				// back to restorePencilMarks().
				neighbors = Helper.removePencilMarks(grid, x, y, value, recursivePencilMarks);
			}
			
		}

		grid.resumePropagateChanges();
		grid.hasChanged();
	}

	@Override
	public void undo(SudokuGrid grid) {
		grid.stopPropagateChanges();

		// reset the value
		Cell cell = grid.getCell(x, y);
		// Relies on state captured by execute(), so undo() must follow an execute() on the same
		// instance.
		cell.setCandidates(oldValue, oldType);

		if (computePencilMarks) {
			opComputeCandidates.undo(grid);
		} else if (clearPencilMarks) {
			// restore the pencil marks from oldValues or neighbors
			if (recursivePencilMarks && oldValues != null) {
				int size = grid.getSize();
				for (int y = 0; y < size; ++y) {
					for (int x = 0; x < size; ++x) {
						BitSet oldValue = oldValues[x][y];
						if (oldValue != null) {
							grid.getCell(x, y).setNotes(oldValue);
						}
					}
				}
			} else {
				Helper.restorePencilMarks(grid, neighbors, value);
			}
		}

		grid.resumePropagateChanges();
		grid.hasChanged();
	}

	@Override
	public void redo(SudokuGrid grid) {
		// Re-running execute() captures fresh undo state from the current grid.
		execute(grid);
	}

	@Override
	public long getEntityID() {
		return (long)Math.floor(Math.random()*Long.MAX_VALUE);
	}

}
