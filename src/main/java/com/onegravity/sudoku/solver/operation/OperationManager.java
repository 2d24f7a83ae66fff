package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.solver.model.Cell;

public interface OperationManager {
	
	public void executeClearAllNotes(boolean guiOnly);
	
    public void executeClearNotes(int x, int y, boolean guiOnly);

    public void executeComputeCandidates(boolean lookBack, boolean combinations, boolean guiOnly);
	
    public void executeSetValue(int x, int y, int value, Cell.Type type, boolean pencilMarksOnly, boolean recursivePencilMarks, boolean clearPencilMarks, boolean guiOnly);
	
	/**
	 * These flags match the OperationClearValue constructor.
	 */
	public void executeClearValue(int x, int y, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks, boolean guiOnly);
	
	public void executeToggleNote(int x, int y, int value, boolean guiOnly);

    public void executeApplyHint(boolean guiOnly, Grid explGrid);
    
	/**
	 * Undo and redo queries take the same guiOnly flag as the execute methods.
	 */
	public boolean hasOperations2Undo(boolean guiOnly);
	public void undoLastOperation(boolean guiOnly);

	public boolean hasOperations2Redo(boolean guiOnly);
	public void redoLastOperation(boolean guiOnly);

	public void flushOperationStacks(boolean flushGuiOnly);

}
