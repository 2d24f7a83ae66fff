/*
 * Builds the same three-cell wing twice on an empty grid: first with a two-value pivot for
 * XYWing(false), then with a three-value pivot for XYWing(true). It checks which cells lose 3, and
 * that XYWing(false) finds nothing when the pivot holds three values.
 */
package com.onegravity.sudoku.explainer.rules.wing;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.IndirectHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.onegravity.sudoku.explainer.rules.RuleTestGrids.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XYWingTest {

	@Test
	public void xyWingAndXYZWing() throws InterruptedException {
		// pivot A1 {1,2}, pincers B2 {1,3} (same block) and F1 {2,3} (same row)
		Grid grid = emptyGrid();
		// 3 goes from cells that see both pincers: B1 and C1 (row 1, block 1) and D2, E2 and F2
		// (row 2, block 2). C2 sees B2 but not F1, so it keeps 3.
		marks(grid, 0, 0, 1, 2);
		marks(grid, 1, 1, 1, 3);
		marks(grid, 5, 0, 2, 3);
		List<Hint> hints = hints(new XYWing(false), grid);
		assertEquals(1, hints.size());
		IndirectHint hint = (IndirectHint) hints.get(0);
		assertEquals("XY-Wing: A1, F1, B2: 3", hint.toString());
		assertEquals(new HashSet<Cell>(Arrays.asList(grid.getCell(1, 0), grid.getCell(2, 0),
				grid.getCell(3, 1), grid.getCell(4, 1), grid.getCell(5, 1))), hint.getRemovablePotentials().keySet());
		assertEquals(values(3), hint.getRemovablePotentials().get(grid.getCell(4, 1)));
		hint.apply();
		assertFalse(grid.getCell(2, 0).hasPotentialValue(3));
		assertTrue(grid.getCell(2, 1).hasPotentialValue(3));

		// the same with pivot A1 {1,2,3}: only the cells that also see the pivot
		grid = emptyGrid();
		// The pivot also holds 3, so only cells seeing the pivot and both pincers lose it: B1 and
		// C1. A1 keeps its 3.
		marks(grid, 0, 0, 1, 2, 3);
		marks(grid, 1, 1, 1, 3);
		marks(grid, 5, 0, 2, 3);
		assertTrue(hints(new XYWing(false), grid).isEmpty());
		hints = hints(new XYWing(true), grid);
		assertEquals(1, hints.size());
		hint = (IndirectHint) hints.get(0);
		assertEquals("XYZ-Wing: A1, F1, B2: 3", hint.toString());
		assertEquals(4.4, ((XYWingHint) hint).getDifficulty(), 0);
		assertHtml(hint, "The pivot A1 holds one of its three values, so the pivot or one of the pincers F1 and B2 holds 3");
		assertEquals(new HashSet<Cell>(Arrays.asList(grid.getCell(1, 0), grid.getCell(2, 0))),
				hint.getRemovablePotentials().keySet());
		hint.apply();
		assertFalse(grid.getCell(1, 0).hasPotentialValue(3));
		assertTrue(grid.getCell(0, 0).hasPotentialValue(3));
	}
}
