/*
 * Declares the entry points for running each kind of grid edit and for undoing, redoing and
 * flushing the recorded operations, with every method taking a playMode flag. The execute
 * parameters match those of the operation classes, such as the three pencil-mark flags of
 * OperationClearValue.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.solver.model.Cell;

public interface OperationManager {
	
	public void executeClearAllNotes(boolean playMode);
	
    public void executeClearNotes(int x, int y, boolean playMode);

    public void executeComputeCandidates(boolean recursive, boolean playMode, boolean undo);
	
    public void executeSetValue(int x, int y, int value, Cell.Type type, boolean playMode, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks);
	
	public void executeClearValue(int x, int y, boolean playMode, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks);
	
	public void executeToggleNote(int x, int y, int digit, boolean playMode);

    /**
     * explGrid is the grid that OperationApplyHint compares with on its first execute.
     */
    public void executeApplyHint(boolean playMode, Grid explGrid);
    
	/**
	 * Undo and redo queries take the same playMode flag as the execute methods.
	 */
	public boolean hasOperations2Undo(boolean playMode);
	public void undoLastOperation(boolean playMode);

	public boolean hasOperations2Redo(boolean playMode);
	public void redoLastOperation(boolean playMode);

	public void flushOperationStacks(boolean playMode);

}
