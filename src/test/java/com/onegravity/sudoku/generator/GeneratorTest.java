/*
 * For the very easy and easy levels, the first test has GenerateSudokuTask fill a new database
 * folder, reads the one stored puzzle back as an int array and a Grid, and checks three things: it
 * has exactly one solution by the local backtracking counter, its empty cells follow the orbits of
 * at least one Symmetry, and the Solver's rating lies in the level's bounds. The second test
 * checks that every orbit is closed and that generate() returns null once interrupt() is called
 * from another thread. Preferences are initialized before the database and the task are used.
 */
package com.onegravity.sudoku.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Solver;
import com.onegravity.sudoku.util.GenerateSudokuTask;
import com.onegravity.sudoku.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GeneratorTest {

	@Test(timeout = 60000)
	public void generatedPuzzlesHaveOneSolutionASymmetryAndTheirLevel() throws Exception {
		Preferences.initialize(RuntimeEnvironment.getApplication());
		SudokuDatabase db = new SudokuDatabase();
		Sudoku.Difficulty[] levels = {Sudoku.Difficulty.VERY_EASY, Sudoku.Difficulty.EASY};
		for (Sudoku.Difficulty level : levels) {
			// Each level gets its own folder, so the count of one below covers only that level's
			// puzzle.
			FolderInfo folder = db.insertFolder(level.name(), System.currentTimeMillis(), false, Sudoku.Difficulty.UNKNOWN);
			GenerateSudokuTask task = new GenerateSudokuTask(RuntimeEnvironment.getApplication(), folder.getID(), level, db, null);
			task.execute();
			// The task's completion is posted to the main looper, so the loop idles that looper
			// until the status reaches FINISHED; the test timeout bounds the wait.
			while (task.getStatus() != AsyncTask.Status.FINISHED) {
				Thread.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}

			Cursor cursor = db.getSudokuList(folder.getID(), null);
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			Sudoku sudoku = db.getSudoku(cursor.getLong(cursor.getColumnIndex("_id")));
			cursor.close();
			assertEquals(level, sudoku.getDifficulty());
			int[] values = new int[81];
			Grid grid = new Grid();
			for (int pos = 0; pos < 81; pos++) {
				// an empty cell's value is -1
				values[pos] = Math.max(0, sudoku.getGrid().getCell(pos % 9, pos / 9).getValue());
				// The Grid takes the same values, with 0 for empty, at column pos % 9 and row pos
				// / 9, e.g. pos 10 goes to (1, 1).
				grid.setCellValue(pos % 9, pos / 9, values[pos]);
			}

			// The counter stops at two, so a puzzle with more than one solution fails here at
			// once.
			assertEquals(1, countSolutions(values, 0));
			boolean symmetric = false;
			// A symmetry holds when, for every position, each member of its orbit is empty exactly
			// when that position is; one holding symmetry is enough.
			for (Symmetry symmetry : Symmetry.values()) {
				boolean holds = true;
				for (int pos = 0; pos < 81; pos++) {
					for (int p : symmetry.getOrbit(pos)) holds &= (values[p] == 0) == (values[pos] == 0);
				}
				symmetric |= holds;
			}
			assertTrue(symmetric);
			// Bounds are inclusive on both ends.
			double rating = new Solver(grid, null).getDifficulty();
			assertTrue(level + " rated " + rating, rating >= level.getMinDifficulty() && rating <= level.getMaxDifficulty());
		}
	}

	@Test(timeout = 20000)
	public void orbitsAreClosedAndInterruptStopsGenerating() throws Exception {
		// An orbit is the same seen from each of its positions, else the symmetry is none.
		for (Symmetry symmetry : Symmetry.values()) {
			for (int pos = 0; pos < 81; pos++) {
				Set<Integer> orbit = symmetry.getOrbit(pos);
				assertTrue(orbit.contains(pos));
				for (int p : orbit) assertEquals(symmetry + " " + pos, orbit, symmetry.getOrbit(p));
			}
		}
		// Position 1, top row second column, must have eight images under Full and four under
		// Rotational90.
		assertEquals(8, Symmetry.Full.getOrbit(1).size());
		assertEquals(4, Symmetry.Rotational90.getOrbit(1).size());

		// no rating lies in this range, so only interrupt() ends generate()
		final Generator generator = new Generator();
		// Starts non-null so that the null check below proves generate() returned null rather than
		// never setting a result.
		final AtomicReference<Grid> result = new AtomicReference<Grid>(new Grid());
		Thread thread = new Thread() {
			@Override
			public void run() {
				result.set(generator.generate(Arrays.asList(Symmetry.values()), 99.95, 99.95));
			}
		};
		thread.start();
		// Lets generation get going before the interrupt.
		Thread.sleep(300);
		generator.interrupt();
		// Waits at most three seconds; a thread still alive means the interrupt did not end
		// generate().
		thread.join(3000);
		assertTrue(!thread.isAlive());
		assertNull(result.get());
	}

	/** Solutions of the values from position pos on, counted up to two. */
	private static int countSolutions(int[] values, int pos) {
		// Past the last cell with no clash means one complete solution.
		if (pos == 81) return 1;
		// Given cells are kept and skipped.
		if (values[pos] != 0) return countSolutions(values, pos + 1);
		int count = 0;
		// Stops trying values once two solutions are found.
		for (int value = 1; value <= 9 && count < 2; value++) {
			boolean free = true;
			for (int i = 0; i < 9; i++) {
				// Cell i of the 3x3 block holding pos: for pos 40 (row 4, column 4) the block
				// starts at row 3, column 3, so i = 0 gives 30 and i = 8 gives 50.
				int block = (pos / 27 * 3 + i / 3) * 9 + pos % 9 / 3 * 3 + i % 3;
				// Row cell is pos / 9 * 9 + i and column cell is i * 9 + pos % 9; the value must
				// appear in none of the row, column or block.
				free &= values[pos / 9 * 9 + i] != value && values[i * 9 + pos % 9] != value && values[block] != value;
			}
			if (free) {
				values[pos] = value;
				count += countSolutions(values, pos + 1);
				// Clearing the cell again leaves the array as the caller passed it for the next
				// value and for earlier frames.
				values[pos] = 0;
			}
		}
		return count;
	}
}
