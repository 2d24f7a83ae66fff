/*
 * Tests SudokuGrid built from the shared PUZZLE: setting a value clears that digit from peers'
 * pencil marks and undo and redo bring it back, note toggles undo per cell, change listeners and
 * the solved callback fire, including on a Sudoku read back from an object stream. roundTrip
 * writes the grid through Sudoku.Builder's serialized form and rebuilds it at the current database
 * version, and the last test uses it to check that cells, cell types, undo history and the stored
 * solution survive that format.
 */
package com.onegravity.sudoku.solver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.SudokuListener;
import com.onegravity.sudoku.database.SudokuDatabaseHelper;
import com.onegravity.sudoku.util.SudokuSolverTask;
import com.onegravity.sudoku.util.SudokuSolverTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SudokuGridTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts from a fresh grid.
	 */
	private final SudokuGrid grid = new SudokuGrid(SudokuSolverTaskTest.PUZZLE);

	private SudokuGrid roundTrip(SudokuGrid grid) {
		byte[] data = new Sudoku.Builder().grid(grid).build().getSerializedGrid();
		return new Sudoku.Builder().serializedData(data, SudokuDatabaseHelper.DATABASE_VERSION).build().getGrid();
	}

	@Test
	public void setValueRemovesPeersPencilMarksUntilUndone() {
		// Column 2, row 1 shares a column and block with (2, 0), which gets a 4; (8, 8) shares
		// neither, so only the first loses note 4.
		grid.getCell(2, 1).setNotes();
		grid.getCell(8, 8).setNotes();
		grid.executeSetValue(2, 0, 4, Cell.Type.SET, true, false, true, false);
		assertEquals(4, grid.getCell(2, 0).getValue());
		assertFalse(grid.getCell(2, 1).isNoteSet(4));
		assertTrue(grid.getCell(8, 8).isNoteSet(4));
		// Undo restores the peer's pencil mark along with the empty cell.
		grid.undoLastOperation(true);
		assertTrue(grid.getCell(2, 0).isEmpty());
		assertTrue(grid.getCell(2, 1).isNoteSet(4));
		grid.redoLastOperation(true);
		assertEquals(4, grid.getCell(2, 0).getValue());
		assertFalse(grid.getCell(2, 1).isNoteSet(4));
		assertFalse(grid.hasOperations2Redo(true));
	}

	@Test
	public void noteTogglesAreUndoneCellByCell() {
		// The two toggles in cell (0, 4) are undone by one step, and the toggle in (0, 2) by the
		// next.
		grid.executeToggleNote(0, 2, 3, true);
		grid.executeToggleNote(0, 4, 5, true);
		grid.executeToggleNote(0, 4, 6, true);
		grid.undoLastOperation(true);
		assertFalse(grid.getCell(0, 4).hasNotes());
		assertTrue(grid.getCell(0, 2).isNoteSet(3));
		grid.undoLastOperation(true);
		assertFalse(grid.getCell(0, 2).hasNotes());
		assertFalse(grid.hasOperations2Undo(true));
	}

	@Test
	public void aGridMadeFromDataAndARestoredPuzzleTellTheirListeners() throws Exception {
		final int[] changes = { 0 };
		grid.addChangeListener(new ChangeListener() {
			@Override
			public void onChange() {
				changes[0]++;
			}
		});
		grid.executeSetValue(2, 0, 4, Cell.Type.SET, true, false, true, false);
		assertEquals(1, changes[0]);
		// A direct setValue on a cell also reaches the grid's listener, making two changes.
		grid.getCell(3, 0).setValue(6, Cell.Type.SET);
		assertEquals(2, changes[0]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// SOLUTION with only the last cell emptied, written with writeObject and read back through
		// the Sudoku stream constructor.
		new Sudoku.Builder().data(SudokuSolverTaskTest.SOLUTION.substring(0, 80) + "0").build().writeObject(out);
		out.close();
		Sudoku restored = new Sudoku(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), SudokuDatabaseHelper.DATABASE_VERSION);
		final boolean[] solved = { false };
		restored.addSudokuListener(new SudokuListener() {
			@Override
			public void onGridChanged() {
			}

			@Override
			public void onSolved(Sudoku sudoku, boolean wasManuallySolved) {
				solved[0] = true;
			}
		});
		// Setting the missing 9 in the bottom-right cell completes the grid, which fires onSolved
		// and sets the state to SOLVED.
		restored.getGrid().executeSetValue(8, 8, 9, Cell.Type.SET, true, false, true, false);
		assertTrue(solved[0]);
		assertEquals(Sudoku.State.SOLVED, restored.getState());
	}

	@Test
	public void databaseFormatKeepsCellsNotesUndoAndSolution() {
		// Stores the solution without filling the cells, so the copy can be checked against it.
		assertTrue(SudokuSolverTask.computeSolutionSync(null, grid, true, false, false));
		grid.executeSetValue(2, 0, 4, Cell.Type.SET, true, false, true, false);
		grid.executeToggleNote(3, 0, 6, true);
		SudokuGrid copy = roundTrip(grid);
		assertEquals(grid, copy);
		assertEquals(Cell.Type.SET, copy.getCell(2, 0).getType());
		assertTrue(copy.matchesSolvedGrid());
		// Two undos remove the note toggle and the set value, so the undo history survived the
		// byte format.
		copy.undoLastOperation(true);
		copy.undoLastOperation(true);
		assertEquals(new SudokuGrid(SudokuSolverTaskTest.PUZZLE), copy);

		// every cell with all pencil marks: the solution lies beyond the stream's first data block
		for (int i = 0; i < 81; i++) grid.getCell(i % 9, i / 9).setNotes();
		grid.flushOperationStacks(true);
		copy = roundTrip(grid);
		assertEquals(grid, copy);
		for (int i = 0; i < 81; i++) {
			// Digit characters minus '0' give the expected values 1 to 9.
			assertEquals(SudokuSolverTaskTest.SOLUTION.charAt(i) - '0', copy.getSolutionValue(i % 9, i / 9));
		}
	}
}
