/*
 * Checks the hint solver on the shared grids of SudokuSolverTaskTest. Hints must come back ordered
 * by difficulty. A wrong digit, a wrong pencil mark, too few givens, two solutions and a solved
 * grid are each reported as a CheckHint, and some of these can be applied. A puzzle's difficulty
 * must be its hardest rule, and stopCollecting must end the collector thread cleanly. grid builds
 * a Grid from a digit string, and hints gathers everything the solver finds.
 */
package com.onegravity.sudoku.explainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.onegravity.sudoku.util.SudokuSolverTaskTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {

	/**
	 * Index i goes to column i % 9 and row i / 9. The string needs 81 digits, with 0 for an empty
	 * cell.
	 */
	static Grid grid(String values) {
		Grid grid = new Grid();
		for (int i = 0; i < 81; i++) grid.setCellValue(i % 9, i / 9, values.charAt(i) - '0');
		return grid;
	}

	private static List<Hint> hints(Grid grid, Grid solvedGrid) {
		DefaultHintsAccumulator accumulator = new DefaultHintsAccumulator();
		new Solver(grid, solvedGrid).getAllHints(accumulator);
		return accumulator.getHints();
	}

	@Before
	public void setUp() {
		HintResource.initialize("/html_resources/");
	}

	@Test
	public void rulesFollowTheChecksSimplestFirst() {
		Grid grid = grid(SudokuSolverTaskTest.PUZZLE);
		// Fills in pencil marks so the solver has candidates to reason with.
		new Solver(grid, null).rebuildPotentialValues();
		List<Hint> hints = hints(grid, grid(SudokuSolverTaskTest.SOLUTION));
		assertTrue(hints.size() > 1);
		double difficulty = 0;
		for (Hint hint : hints) {
			Rule rule = (Rule) hint;
			// Each rule must be at least as hard as the one before it.
			assertTrue(hint.toString(), rule.getDifficulty() >= difficulty);
			difficulty = rule.getDifficulty();
			for (HintType type : HintType.values()) assertNotNull(hint.toString(), hint.getHintHtml(type));
		}
	}

	@Test
	public void wrongDigitIsTheFirstCheckAndApplyClearsIt() {
		// C1 holds 4 in the solution; no pencil marks either
		Grid grid = grid("531" + SudokuSolverTaskTest.PUZZLE.substring(3));
		List<Hint> hints = hints(grid, grid(SudokuSolverTaskTest.SOLUTION));
		assertEquals(1, hints.size());
		CheckHint check = (CheckHint) hints.get(0);
		assertEquals(HintResource.INCORRECT_DIGIT, check.getResource());
		assertTrue(check.getHintHtml(HintType.BIG_CLUE).contains("C1: 1"));
		// Applying the hint empties the cell and leaves 4 as a candidate but not 5.
		check.apply();
		assertEquals(0, grid.getCellValue(2, 0));
		assertTrue(grid.getCell(2, 0).hasPotentialValue(4));
		assertFalse(grid.getCell(2, 0).hasPotentialValue(5));
	}

	@Test
	public void withoutSolvedGridTheSolverChecksTheSolutions() {
		List<Hint> hints = hints(grid(SudokuSolverTaskTest.TWO_SOLUTIONS), null);
		assertEquals(HintResource.DOUBLE_SOLUTION, ((CheckHint) hints.get(0)).getResource());
		assertEquals(1, hints.size());
		hints = hints(grid(SudokuSolverTaskTest.SOLUTION), null);
		assertEquals(HintResource.SUDOKU_SOLVED, ((CheckHint) hints.get(0)).getResource());
		assertNotNull(hints.get(0).getHintHtml(HintType.SMALL_CLUE));
	}

	@Test
	public void pencilMarksWithoutTheSolutionDigitAndTooFewGivensAreChecked() {
		Grid grid = grid(SudokuSolverTaskTest.PUZZLE);
		new Solver(grid, null).rebuildPotentialValues();
		// C1 holds 4 in the solution
		grid.getCell(2, 0).removePotentialValue(4);
		List<Hint> hints = hints(grid, grid(SudokuSolverTaskTest.SOLUTION));
		assertEquals(HintResource.INCORRECT_PENCIL_MARK, ((CheckHint) hints.get(0)).getResource());
		hints.get(0).apply();
		assertTrue(grid.getCell(2, 0).hasPotentialValue(4));

		// Eight givens followed by 73 empty cells; replaceAll turns every character of the puzzle
		// into 0 first.
		hints = hints(grid("12345678" + SudokuSolverTaskTest.PUZZLE.replaceAll(".", "0").substring(8)), null);
		assertEquals(HintResource.TOO_FEW_GIVENS, ((CheckHint) hints.get(0)).getResource());
	}

	@Test
	public void difficultyIsTheHardestRuleNeeded() {
		double difficulty = new Solver(grid(SudokuSolverTaskTest.PUZZLE), null).getDifficulty();
		assertTrue(difficulty >= 1.0 && difficulty <= 2.3);
		// A grid with two solutions gets Double.MAX_VALUE, with no tolerance.
		assertEquals(Double.MAX_VALUE, new Solver(grid(SudokuSolverTaskTest.TWO_SOLUTIONS), null).getDifficulty(), 0);
	}

	@Test
	public void stopCollectingStopsTheCollectorNotTheCaller() throws Exception {
		Grid grid = grid(SudokuSolverTaskTest.PUZZLE);
		new Solver(grid, null).rebuildPotentialValues();
		// added signals that the first hint reached the listener; stopped holds the listener there
		// until stopCollecting has been called.
		final CountDownLatch added = new CountDownLatch(1), stopped = new CountDownLatch(1);
		HintsCollector collector = new HintsCollector(new Solver(grid, null), new HintsCollectorListener() {
			@Override
			public void onHintAdded(Hint hint) {
				added.countDown();
				try {
					stopped.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt(); // keep it for the collector
				}
			}
		});
		collector.start();
		added.await();
		collector.stopCollecting();
		stopped.countDown();
		// Waits at most 5 seconds for the collector thread to end.
		collector.join(5000);
		// Thread.interrupted also clears the flag; stopCollecting must not have interrupted the
		// test thread.
		assertFalse(Thread.interrupted());
		assertFalse(collector.isCollecting());
		// Once stopped, the collector yields no next hint.
		assertFalse(collector.hasNext(collector.next(null)));
	}
}
