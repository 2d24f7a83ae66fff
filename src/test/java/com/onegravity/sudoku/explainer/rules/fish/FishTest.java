/*
 * Builds two fish patterns on empty grids. Fish(2) must find exactly one X-Wing and Fish(3)
 * exactly one Swordfish, each checked for text, removals and the grid after applying it. On each
 * changed grid, the fish of the other size must find nothing.
 */
package com.onegravity.sudoku.explainer.rules.fish;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.IndirectHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.BitSet;

import static com.onegravity.sudoku.explainer.rules.RuleTestGrids.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FishTest {

	@Test
	public void xWingOnRowsAndSwordfishOnColumns() throws InterruptedException {
		// 5 only in columns B and G of rows 1 and 4
		Grid grid = emptyGrid();
		// 5 is removed from every cell of rows 1 and 4 except columns B and G. The other seven
		// rows of those two columns give 2 × 7 = 14 removable cells.
		for (int x = 0; x < 9; x++) {
			if (x != 1 && x != 6) {
				grid.getCell(x, 0).removePotentialValue(5);
				grid.getCell(x, 3).removePotentialValue(5);
			}
		}
		List<Hint> hints = hints(new Fish(2), grid);
		assertEquals(1, hints.size());
		FishHint hint = (FishHint) hints.get(0);
		assertEquals("X-Wing: 5 in row 1, row 4 / column B, column G", hint.toString());
		assertEquals(3.2, hint.getDifficulty(), 0);
		assertHtml(hint, "can be removed from the other cells of column B, column G: [B2, B3, B5");
		Map<Cell, BitSet> removable = hint.getRemovablePotentials();
		assertEquals(14, removable.size());
		assertEquals(values(5), removable.get(grid.getCell(1, 8)));
		// B4 is part of the base, so it keeps its 5.
		assertFalse(removable.containsKey(grid.getCell(1, 3)));
		hint.apply();
		assertFalse(grid.getCell(6, 5).hasPotentialValue(5));
		assertTrue(grid.getCell(6, 3).hasPotentialValue(5));
		assertTrue(hints(new Fish(3), grid).isEmpty());

		// 7 only in rows 1, 5 and 9 of columns A, D and H, column A with two positions only
		grid = emptyGrid();
		// 7 leaves rows 2 to 4 and 6 to 8 of columns A, D and H, so each column holds 7 only in
		// rows 1, 5 and 9. Removals are the six other cells in each of those rows: 3 × 6 = 18.
		for (int y : new int[]{1, 2, 3, 5, 6, 7}) {
			grid.getCell(0, y).removePotentialValue(7);
			grid.getCell(3, y).removePotentialValue(7);
			grid.getCell(7, y).removePotentialValue(7);
		}
		// Removing A5 gives column A only two positions, and the swordfish must still be found.
		grid.getCell(0, 4).removePotentialValue(7);
		hints = hints(new Fish(3), grid);
		assertEquals(1, hints.size());
		IndirectHint swordfish = (IndirectHint) hints.get(0);
		assertEquals("Swordfish: 7 in column A, column D, column H / row 1, row 5, row 9", swordfish.toString());
		assertEquals(18, swordfish.getRemovablePotentials().size());
		swordfish.apply();
		assertFalse(grid.getCell(8, 4).hasPotentialValue(7));
		assertTrue(grid.getCell(3, 4).hasPotentialValue(7));
		// On the reduced grid, no X-Wing on any value is expected.
		assertTrue(hints(new Fish(2), grid).isEmpty());
	}
}
