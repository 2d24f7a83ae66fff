/*
 * Holds PUZZLE and SOLUTION, which SudokuGridTest also uses, and checks computeSolutionSync: for a
 * puzzle with one solution it returns true and stores the solution, leaving the cells as given
 * unless the fourth argument is true, in which case the grid becomes SOLUTION and reports solved.
 * A grid with a clash or with two solutions returns false, and in the two-solution case the cells
 * stay unchanged.
 */
package com.onegravity.sudoku.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onegravity.sudoku.solver.model.SudokuGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SudokuSolverTaskTest {

	public static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
	public static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
	/** SOLUTION without the rectangle r4c6=1, r4c9=3, r5c6=3, r5c9=1: two solutions */
	public static final String TWO_SOLUTIONS = "534678912672195348198342567859760420426850790713924856961537284287419635345286179";

	@Test
	public void onePuzzleSolutionIsStoredAndCopiedOnRequest() {
		SudokuGrid grid = new SudokuGrid(PUZZLE);
		assertTrue(SudokuSolverTask.computeSolutionSync(null, grid, true, false, false));
		assertEquals(PUZZLE, grid.toDataString());
		for (int i = 0; i < 81; i++) {
			assertEquals(SOLUTION.charAt(i) - '0', grid.getSolutionValue(i % 9, i / 9));
		}
		grid = new SudokuGrid(PUZZLE);
		assertTrue(SudokuSolverTask.computeSolutionSync(null, grid, true, true, false));
		assertEquals(SOLUTION, grid.toDataString());
		assertTrue(grid.isSolved());
	}

	@Test
	public void contradictionAndTwoSolutionsAreUnsolved() {
		// Two 5s in the first row make the puzzle contradictory.
		SudokuGrid grid = new SudokuGrid("55" + PUZZLE.substring(2));
		assertFalse(SudokuSolverTask.computeSolutionSync(null, grid, true, true, false));
		assertFalse(grid.hasSolution());
		grid = new SudokuGrid(TWO_SOLUTIONS);
		assertFalse(SudokuSolverTask.computeSolutionSync(null, grid, true, true, false));
		// The failed run leaves every cell as it was.
		assertEquals(TWO_SOLUTIONS, grid.toDataString());
	}
}
