package com.onegravity.sudoku.solver.model;

import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.game.state.SudokuValidateMode;
import com.onegravity.sudoku.solver.operation.Operation;
import com.onegravity.sudoku.solver.operation.OperationApplyHint;
import com.onegravity.sudoku.solver.operation.OperationClearAllNotes;
import com.onegravity.sudoku.solver.operation.OperationClearNotes;
import com.onegravity.sudoku.solver.operation.OperationClearValue;
import com.onegravity.sudoku.solver.operation.OperationComputeCandidates;
import com.onegravity.sudoku.solver.operation.OperationManager;
import com.onegravity.sudoku.solver.operation.OperationSetValue;
import com.onegravity.sudoku.solver.operation.OperationToggleNote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.BitSet;
import java.util.Stack;

public final class SudokuGrid extends ChangeAdapter implements Cloneable, ChangeListener, OperationManager {

	// needed for Serializable
	private static final long serialVersionUID = 314159265358979323L;

	// this is the file version -> increase this number whenever any of the serialized object changes
	// - 2 sudoku stored in database
	// - 3 undo & redo stacks stored as size + items
	// - 4 stack size in data stream is short
	private static final long VERSION = 4;
	
	
	// member variables
	private byte[] solution;
	
	private boolean hasSolution;

	private int nrOfCells;

	private int nrOfCells_sqrt;

	private transient House[] rows;

	private transient House[] columns;

	private transient House[] blocks;


	/**
	 * Number of operations (undo / redo) supported
	 */
	private final static int MAX_NR_OF_OPERATIONS = 500;
	
	/**
	 * Stack for the PLAY mode 
	 */
	private Stack<Operation> undoStackPlayMode;
	private Stack<Operation> redoStackPlayMode;

	/**
	 * Stack for the EDIT mode 
	 */
	private Stack<Operation> undoStackEditMode;
	private Stack<Operation> redoStackEditMode;


	/**
	 * ObjectOutputStream.
	 * Write this object to a file, database, whatever.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		// write magic number and file version
		out.writeObject(SudokuGrid.serialVersionUID);
		out.writeObject(VERSION);

		// write the cells
		out.writeByte(nrOfCells);
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				cell.writeObject(out);
			}
		}
		
		// write operation stacks
		writeStack(out, true,  true);
		writeStack(out, true,  false);
		writeStack(out, false, true);
		writeStack(out, false, false);
		
		// write solution grid
		out.writeBoolean(hasSolution);
		if (hasSolution) {
			out.write(solution);
		}
	}

	private void writeStack(ObjectOutputStream out, boolean playMode, boolean undo) throws IOException {
		Stack<Operation> stack = undo ? getUndoStack(playMode) : getRedoStack(playMode);
		boolean hasStack = stack.size() > 0;
		out.writeBoolean(hasStack);
		if (hasStack) {
			// The short count pairs with readShort for version 4. MAX_NR_OF_OPERATIONS keeps it
			// within range.
			out.writeShort(stack.size());
			for (Operation op : stack) {
				out.writeObject(op);
			}
		}
	}

	/**
	 * ObjectInputStream.
	 * Read from a file, database, whatever.
	 */
	private void readObject(ObjectInputStream in, int dbVersion) throws IOException,
			ClassNotFoundException {
		// Version detection: streams without the magic number stay at 1. A matching magic number
		// raises this to 2, and the stored version number then replaces it. If either header read
		// throws, the value reached so far is kept.
		int objectVersion = 1;
		try {
			// read and check magic number and file version
			Long magicNr = (Long) in.readObject();
			if (magicNr == SudokuGrid.serialVersionUID) {
				// this object is at least version 2
				++objectVersion;
			}
			Long versionNr = (Long) in.readObject();
			objectVersion = versionNr.intValue();
		} catch (Exception e) {
			//
		}

		// read the cells
		nrOfCells = in.readByte();
		init(nrOfCells);
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = new Cell(in, nrOfCells, x, y, dbVersion, objectVersion); 
				setCell(x, y, cell);
				cell.addChangeListener(this);
			}
		}

		// read operation stacks
		hasSolution = false;
		// The solution buffer holds one byte per cell. It stays allocated even when hasSolution ends
		// up false.
		solution = new byte[nrOfCells * nrOfCells];
		// Version 1 streams end after the cells. The stacks stay null and are created empty on
		// first use by getUndoStack/getRedoStack.
		if (objectVersion >= 2) {
			undoStackPlayMode = readStack(in, objectVersion);
			redoStackPlayMode = readStack(in, objectVersion);
			undoStackEditMode = readStack(in, objectVersion);
			redoStackEditMode = readStack(in, objectVersion);
			
			try {
				hasSolution = in.readBoolean();
				if (hasSolution) {
					in.readFully(solution);
				}
			} catch (Exception e) {
				this.hasSolution = false;
			}
		}
	}
	
	/**
	 * Reads a stack from the ObjectInputStream
	 */
	@SuppressWarnings("unchecked")
	private Stack<Operation> readStack(ObjectInputStream in, int objectVersion) {
		Stack<Operation> result = null;
		try {
			boolean hasStack = in.readBoolean();
			if (hasStack) {
				// Version 2 stored each stack as one serialized Stack. Version 3 stores a byte
				// count followed by the items. Version 4 stores a short count because up to 500
				// operations do not fit a signed byte (max 127).
				if (objectVersion == 2) { 
					result = (Stack<Operation>) in.readObject();
				} else {
					// starting from file version 3 the stack is stored to ObjectOutputStream as follows:
					// - size
					// - items
					int size;
					if (objectVersion <= 3) {
						size = in.readByte();
					} else {
						size = in.readShort();
					}
					Stack<Operation> stack = new Stack<Operation>();
					for (int i = 0; i < size; i++) {
						try {
							// A failing item ends the loop, so the stack keeps only the operations
							// before it.
							stack.push((Operation) in.readObject());
						} catch (Exception e) {
							// keep the operations read so far
							break;
						}
					}
					result = stack;
				}
			}
		} catch (Exception e) {}
		// This is null when no stack was written or reading failed. Callers must go through
		// getUndoStack/getRedoStack, which replace null with an empty stack.
		return result;
	}

	/**
	 * Constructor.
	 */
	public SudokuGrid(ObjectInputStream in, int dbVersion) throws IOException, ClassNotFoundException {
		// Read errors reach the caller, so no partly initialised grid is returned.
		readObject(in, dbVersion);
	}

	/**
	 * Constructor.
	 */
	public SudokuGrid(int[][] data) {
		init(data.length);

		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				// Data is indexed [row][column]. Values outside 1..nrOfCells leave the cell empty.
				int value = data[y][x];
				Cell cell = new Cell(nrOfCells, x, y);
				cell.addChangeListener(this);
				if (value >= 1 && value <= nrOfCells) {
					cell.setValue(value, Cell.Type.GIVEN);
				}
				setCell(x, y, cell);
			}
		}
	}

	/**
	 * Constructor.
	 */
	public SudokuGrid(String data) throws IllegalArgumentException {
		init(9);

		if (data == null || data.length() != 9 * 9) {
			throw new IllegalArgumentException("Size of data must be 81 characters");
		}

		// Change notifications are held back while the 81 cells are built and resumed once at the
		// end.
		stopPropagateChanges();
		StringCharacterIterator iter = new StringCharacterIterator(data);
		char c = iter.first();
		for (char i = 0; c != CharacterIterator.DONE; c = iter.next(), ++i) {
			// Any character other than 1-9, such as '0' or '.', leaves the cell empty.
			int value = Character.digit(c, 10); // -1 for non-digit

			int x = i % 9;
			int y = i / 9;
			Cell cell = new Cell(9, x, y);
			cell.addChangeListener(this);
			if (value >= 1 && value <= 9) {
				cell.setValue(value, Cell.Type.GIVEN);
			}
			setCell(x, y, cell);
		}
		resumePropagateChanges();
	}

	/**
	 * Constructor.
	 */
	private SudokuGrid(int nrOfCells) {
		init(nrOfCells);
	}

	/**
	 * Init this grid with the given nr of cells.
	 * 
	 * @param nrOfCells
	 *            number of cells of this grid / house.
	 */
	private void init(int nrOfCells) {
		this.nrOfCells = nrOfCells;
		// Only perfect squares are accepted. 9 gives 3, while 10 gives floor(3.16) = 3 and 3*3 !=
		// 10, so it throws.
		this.nrOfCells_sqrt = (int) Math.floor(Math.sqrt(nrOfCells));
		if (nrOfCells_sqrt * nrOfCells_sqrt != nrOfCells) {
			throw new IllegalArgumentException("Sudoku size must be 4, 9, 16, ...");
		}

		rows = new House[nrOfCells];
		columns = new House[nrOfCells];
		blocks = new House[nrOfCells];
		for (int i = 0; i < nrOfCells; ++i) {
			rows[i] = new House(nrOfCells);
			columns[i] = new House(nrOfCells);
			blocks[i] = new House(nrOfCells);
		}
	}

	/**
	 * Clone a grid. Clones everything, all cell values AND notes.
	 * 
	 * @return a copy of this grid.
	 */
	public SudokuGrid cloneAll() {
		SudokuGrid newGrid = new SudokuGrid(nrOfCells);
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y).cloneAll();
				newGrid.setCell(x, y, cell);
			}
		}
		
		// copy (solution) grid
		newGrid.hasSolution = hasSolution;
		if (solution != null) {
			newGrid.solution = solution.clone();
		}
		
		return newGrid;
	}

	/**
	 * Clone a grid. Clones only the cell values, NOT the notes.
	 * 
	 * @return a copy of this grid.
	 */
	@Override
	public SudokuGrid clone() {
		SudokuGrid newGrid = new SudokuGrid(nrOfCells);
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y).clone();
				newGrid.setCell(x, y, cell);
			}
		}
		return newGrid;
	}

	/**
	 * Copy the cell values from the given grid and copy it to this grid.
	 * 
	 * @param anotherGrid
	 *            Grid whose values are copied to this grid's cells.
	 */
	public void copyBack(SudokuGrid anotherGrid, boolean includeNotes) {
		stopPropagateChanges();

		if (anotherGrid.getSize() != nrOfCells) {
			throw new IllegalArgumentException("Illegal grid size: " + anotherGrid.getSize()
					+ ", must be: " + nrOfCells);
		}
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				Cell anotherCell = anotherGrid.getCell(x, y);
				cell.setCandidates(anotherCell.getCandidates(), anotherCell.getType());
				if (includeNotes) {
					// The notes are cloned so the two grids do not share one BitSet.
					cell.setNotes((BitSet) anotherCell.getNotes().clone());
				}
			}
		}

		// copy (solution) grid
		this.hasSolution = anotherGrid.hasSolution;
		if (anotherGrid.solution != null) {
			this.solution = anotherGrid.solution.clone();
		}

		resumePropagateChanges();

		hasChanged();
	}

	/**
	 * @return all cell values of this grid as a string of 9x9 = 81
	 *         characters. 0 is used for an empty cell.
	 */
	public String toDataString() {
		// This is fixed to 9x9, giving 81 characters in the format the String constructor accepts.
		StringBuilder result = new StringBuilder();
		for (int y = 0; y < 9; ++y) {
			for (int x = 0; x < 9; ++x) {
				Cell cell = getCell(x, y);
				if (cell.isEmpty()) {
					result.append('0');
				} else {
					result.append(cell.getValue());
				}
			}
		}
		return result.toString();
	}

	/**
	 * Compares this grid and another grid for equality, cell by cell.
	 */
	@Override
	public boolean equals(Object obj) {
		// Only cell contents are compared. The solution and the undo/redo stacks are ignored.
		if (obj instanceof SudokuGrid) {
			SudokuGrid grid = (SudokuGrid) obj;
			for (int y = 0; y < nrOfCells; ++y) {
				for (int x = 0; x < nrOfCells; ++x) {
					if (!grid.getCell(x, y).equals(getCell(x, y))) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the solution from the given solved grid; null removes the solution.
	 */
	public void setSolution(SudokuGrid solvedGrid) {
		// Values are stored row-major at index y * size + x, the same layout used by
		// getSolutionValue and matchesSolvedGrid.
		this.solution = solvedGrid != null ? solvedGrid.toByteArray() : null;
		this.hasSolution = solvedGrid != null;
	}

	/**
	 * Sets the solution values; null removes the solution.
	 */
	public void setSolution(byte[] solvedGrid) {
		this.solution = solvedGrid;
		this.hasSolution = solvedGrid != null;
	}

	/**
	 * Copies the solution values to the value field of the grid cells.
	 */
	public void copySolution2Grid() {
		if (hasSolution) {
			for (int y = 0; y < nrOfCells; ++y) {
				for (int x = 0; x < nrOfCells; ++x) {
					Cell cell = getCell(x, y);
					int value = solution[y * nrOfCells + x];
					cell.setValue(value, cell.getType());
				}
			}
		}
	}
	
	public void clearSolution() {
		// Only the flag is reset and the array is kept.
		hasSolution = false;
	}
	
	public boolean hasSolution() {
		return hasSolution;
	}

	/**
	 * @return true in case all cell values match the solution set Note: a grid
	 *         that has no solution set is not considered a matching grid
	 */
	public boolean matchesSolvedGrid() {
		// Empty cells are skipped, so a partly filled grid matches as long as every filled value
		// agrees.
		if (hasSolution) {
			for (int y = 0; y < nrOfCells; ++y) {
				for (int x = 0; x < nrOfCells; ++x) {
					Cell cell = getCell(x, y);
					if (!cell.isEmpty() && cell.getValue() != solution[y * nrOfCells + x]) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public int getSolutionValue(int x, int y) {
		// Returns -1 when no solution is set.
		return hasSolution() ? solution[y * nrOfCells + x] : -1;
	}

	private byte[] toByteArray() {
		byte[] result = new byte[nrOfCells * nrOfCells];
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				result[y * nrOfCells + x] = (byte) cell.getValue();
			}
		}
		return result;
	}
	
	@Override
	public void onChange() {
		hasChanged();
	}

	public int getSize() {
		return nrOfCells;
	}

	public Cell getCell(int x, int y) {
		House house = getRow(x, y);
		return house.getCell(getPosWithinRow(x, y));
	}

	void setCell(int x, int y, Cell cell) {
		// The same Cell instance is stored in its row, column and block, so a change to the cell
		// is seen by all three houses.
		House house = getRow(x, y);
		house.setCell(getPosWithinRow(x, y), cell);

		house = getColumn(x, y);
		house.setCell(getPosWithinColumn(x, y), cell);

		house = getBlock(x, y);
		house.setCell(getPosWithinBlock(x, y), cell);
		
		hasChanged();
	}

	/**
	 * Removes all the editable cell entries (player entries)
	 */
	public void reset() {
		stopPropagateChanges();
		
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				// Given cells keep their values and notes. The undo/redo history of both modes is
				// discarded because it may refer to the removed entries.
				if (cell.getType() != Cell.Type.GIVEN) {
					cell.clearValue();
					cell.clearNotes();
				}
			}
		}
		
		flushOperationStacks(true);
		flushOperationStacks(false);
		
		resumePropagateChanges();
		hasChanged();
	}
	
	/**
	 * Clears all the notes.
	 */
	public void clearAllNotes() {
		stopPropagateChanges();
		
		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				cell.clearNotes();
			}
		}
		
		resumePropagateChanges();
		hasChanged();
	}

	public House[] getRows() {
		return rows;
	}

	public House[] getColumns() {
		return columns;
	}

	public House[] getBlocks() {
		return blocks;
	}

	public House getRow(int x, int y) {
		return rows[y];
	}

	public House getColumn(int x, int y) {
		return columns[x];
	}

	public House getBlock(int x, int y) {
		// Blocks are numbered left to right, then top to bottom. For a 9x9 grid, x=5, y=7 gives
		// 5/3 + (7/3)*3 = 1 + 6 = block 7.
		return blocks[x / nrOfCells_sqrt + y / nrOfCells_sqrt * nrOfCells_sqrt];
	}

	public int getPosWithinRow(int x, int y) {
		return x;
	}

	public int getPosWithinColumn(int x, int y) {
		return y;
	}

	public int getPosWithinBlock(int x, int y) {
		// The position inside a block is also row-major. For x=5, y=7 this is 5%3 + (7%3)*3 = 2 +
		// 3 = 5.
		return x % nrOfCells_sqrt + y % nrOfCells_sqrt * nrOfCells_sqrt;
	}

	public boolean isSolved() {
		return isFull() && isValid();
	}

	public boolean isFull() {
		for (House house : rows) {
			if (!house.isFull()) {
				return false;
			}
		}
		return true;
	}

	public boolean isValid() {
		for (int i = 0; i < nrOfCells; ++i) {
			if (!rows[i].isValid() || !columns[i].isValid() || !blocks[i].isValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether a cell is valid, i.e. does not match any of the cells in the same House.
	 * With the INCORRECT validate mode the cell validation is only performed against the grid solution
	 */
	public boolean isCellValid(Cell cell, SudokuValidateMode validateMode) {
		boolean result = true;
		if (validateMode == SudokuValidateMode.INCORRECT && hasSolution()) { // only if the grid was solved
			int x = cell.getX();
			int y = cell.getY();
			// Empty cells always pass. A filled cell passes only if its value equals the stored
			// solution value.
			result = cell.isEmpty() || cell.getValue() == solution[y * nrOfCells + x];
		} else {
			result = isCellValid(cell);
		}
		return result;
	}
	
	/* 
	 * Checks whether a cell is valid, i.e. does not match any of the cells in the same House.
	 */
	private boolean isCellValid(Cell theCell) {
		int x = theCell.getX();
		int y = theCell.getY();
		House row = getRow(x, y);
		House column = getColumn(x, y);
		House block = getBlock(x, y);
		return row.isCellValid(theCell) && column.isCellValid(theCell) && block.isCellValid(theCell);
	}

	public int[] getCounts() {
		// There is one slot per digit 1-9, so slot 0 counts the 1s. Only filled cells that break
		// no house rule are counted.
		int[] counts = new int[9];

		for (int y = 0; y < nrOfCells; ++y) {
			for (int x = 0; x < nrOfCells; ++x) {
				Cell cell = getCell(x, y);
				int value = cell.getValue();
				if (!cell.isEmpty() && isCellValid(cell)) {
					++counts[value - 1];
				}
			}
		}

		return counts;
	}


	/*******************************************************************************
	 **                                                                            *
	 **                           ---- undo / redo ----                            *
	 **                                                                            *
	 *******************************************************************************/

	@Override
	public void executeSetValue(int x, int y, int value, Cell.Type cellType, boolean playMode, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks) {
        Operation op = new OperationSetValue(x, y, value, cellType, recursivePencilMarks, clearPencilMarks, computePencilMarks);
        execute(op, getUndoStack(playMode));
        flushRedoStack(playMode);
	}

	@Override
	public void executeClearValue(int x, int y, boolean playMode, boolean recursivePencilMarks, boolean clearPencilMarks, boolean computePencilMarks) {
        Operation op = new OperationClearValue(x, y, recursivePencilMarks, clearPencilMarks, computePencilMarks);
        execute(op, getUndoStack(playMode));
        flushRedoStack(playMode);
	}

	@Override
	public void executeToggleNote(int x, int y, int digit, boolean playMode) {
		Operation op = new OperationToggleNote(x, y, digit);
        execute(op, getUndoStack(playMode));
        flushRedoStack(playMode);
	}

	@Override
	public void executeClearNotes(int x, int y, boolean playMode) {
		Operation op = new OperationClearNotes(x, y);
        execute(op, getUndoStack(playMode));
        flushRedoStack(playMode);
	}

	@Override
	public void executeClearAllNotes(boolean playMode) {
		Operation op = new OperationClearAllNotes();
        execute(op, getUndoStack(playMode));
        flushRedoStack(playMode);
	}

	@Override
	public void executeComputeCandidates(boolean recursive, boolean playMode, boolean undo) {
        Operation op = new OperationComputeCandidates(recursive);
        if (undo) {
			execute(op, getUndoStack(playMode));
			flushRedoStack(playMode);
        } else {
        	// NOT pushed on the stack
            op.execute(this);
        }
	}
	
	@Override
	public void executeApplyHint(boolean playMode, Grid explGrid) {
		Operation op = new OperationApplyHint(explGrid);
		execute(op, getUndoStack(playMode));
		flushRedoStack(playMode);
	}

	@Override
	public boolean hasOperations2Undo(boolean playMode) {
		return !getUndoStack(playMode).empty();
	}

	@Override
	public synchronized void undoLastOperation(boolean playMode) {
		Stack<Operation> undoStack = getUndoStack(playMode);
		Stack<Operation> redoStack = getRedoStack(playMode);
		if (!undoStack.empty()) {
			Operation op = undoStack.pop();
			op.undo(this);
			push(op, redoStack);
			
			// if there are more actions to undo, undo them as long as they belong to
			// the same entity
			while (!undoStack.empty() && op.getEntityID() == undoStack.peek().getEntityID()) {
				op = undoStack.pop();
				op.undo(this);
				push(op, redoStack);
			}
		}
	}

	@Override
	public boolean hasOperations2Redo(boolean playMode) {
		return !getRedoStack(playMode).empty();
	}

	@Override
	public synchronized void redoLastOperation(boolean playMode) {
		Stack<Operation> undoStack = getUndoStack(playMode);
		Stack<Operation> redoStack = getRedoStack(playMode);
		if (!redoStack.empty()) {
			Operation op = redoStack.pop();
			redo(op, undoStack);
			
			// if there are more actions to redo, redo them as long as they belong to
			// the same entity
			while (!redoStack.empty() && op.getEntityID() == redoStack.peek().getEntityID()) {
				op = redoStack.pop();
				redo(op, undoStack);
			}
		}
	}

	@Override
	public synchronized void flushOperationStacks(boolean playMode) {
        flushUndoStack(playMode);
        flushRedoStack(playMode);
	}

	private synchronized void flushUndoStack(boolean playMode) {
		Stack<Operation> undoStack = getUndoStack(playMode);
        undoStack.clear();
	}

	private synchronized void flushRedoStack(boolean playMode) {
		Stack<Operation> redoStack = getRedoStack(playMode);
		redoStack.clear();
	}

	private synchronized void execute(Operation op, Stack<Operation> stack) {
        // The operation is recorded before it runs. The callers then clear the redo stack, because
        // redo history no longer applies after a new change.
        push(op, stack);
		op.execute(this);
	}
	
	private synchronized void redo(Operation op, Stack<Operation> stack) {
        push(op, stack);
		op.redo(this);
	}
	
	private void push(Operation op, Stack<Operation> stack) {
        // Once 500 operations are stored, the oldest one (index 0, the bottom of the stack) is
        // dropped to make room.
        if (stack.size() >= MAX_NR_OF_OPERATIONS) {
            stack.remove(0);
        }
        stack.push(op);
	}
	
	private Stack<Operation> getUndoStack(boolean playMode) {
    	Stack<Operation> stack;
        if (playMode) {
        	// Stacks are created lazily because they can be null after reading older streams.
        	undoStackPlayMode = undoStackPlayMode == null ? new Stack<Operation>() : undoStackPlayMode;
       		stack = undoStackPlayMode;
        } else {
        	undoStackEditMode = undoStackEditMode == null ? new Stack<Operation>() : undoStackEditMode;
       		stack = undoStackEditMode;
        }
        return stack;
	}
	
	private Stack<Operation> getRedoStack(boolean playMode) {
    	Stack<Operation> stack;
        if (playMode) {
        	redoStackPlayMode = redoStackPlayMode == null ? new Stack<Operation>() : redoStackPlayMode;
       		stack = redoStackPlayMode;
        } else {
        	redoStackEditMode = redoStackEditMode == null ? new Stack<Operation>() : redoStackEditMode;
       		stack = redoStackEditMode;
        }
        return stack;
	}

	/**
	 * Returns a human readable print out of the cell values, one line per row
	 * and '.' for an empty cell.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// This is fixed to 9x9 and prints one line per row.
		for (int y = 0; y < 9; ++y) {
			for (int x = 0; x < 9; ++x) {
				Cell cell = getCell(x, y);
				if (cell.isEmpty()) {
					result.append('.');
				} else {
					result.append(cell.getValue());
				}
			}
			result.append('\n');
		}
		return result.toString();
	}

}
