/*
 * Checks the unique rectangle tests on a solved grid whose four corner cells are emptied.
 * rectangle sets A1 and D1 to {1,2} and gives A2 and D2 the marks passed in. Each test adds cells
 * around the rectangle and runs UniqueRectangle with a test number. It then checks the one
 * expected hint, its removals, difficulty and HTML, and the grid after applying it.
 */
package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.IndirectHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.onegravity.sudoku.explainer.rules.RuleTestGrids.*;
import static org.junit.Assert.*;

/**
 * The rectangle is A1, D1, A2, D2 (two blocks); A1 and D1 hold only 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class UniqueRectangleTest {

	private static Grid rectangle(int[] a2, int[] d2) {
		Grid grid = solvedGrid();
		marks(grid, 0, 0, 1, 2);
		marks(grid, 3, 0, 1, 2);
		// a2 and d2 go straight in as the varargs array of marks.
		marks(grid, 0, 1, a2);
		marks(grid, 3, 1, d2);
		return grid;
	}

	private static IndirectHint single(List<Hint> hints, String expected) {
		assertEquals(hints.toString(), 1, hints.size());
		assertEquals(expected, hints.get(0).toString());
		return (IndirectHint) hints.get(0);
	}

	@Test
	public void test1OneExtraCell() throws InterruptedException {
		Grid grid = rectangle(new int[]{1, 2}, new int[]{1, 2, 5});
		// the same pattern in four blocks is no unique rectangle
		marks(grid, 1, 4, 1, 2);
		marks(grid, 5, 4, 1, 2);
		marks(grid, 1, 7, 1, 2);
		marks(grid, 5, 7, 1, 2, 5);
		IndirectHint hint = single(hints(new UniqueRectangle(1), grid), "Unique rectangle test 1: [A1, D1, D2, A2] 1/2: [D2] 1, 2");
		// D2 is the only corner with an extra value, so it loses 1 and 2 and keeps 5.
		assertEquals(values(1, 2), hint.getRemovablePotentials().get(grid.getCell(3, 1)));
		assertEquals(4.5, ((UniqueRectangleHint) hint).getDifficulty(), 0);
		assertHtml(hint, "so [D2] cannot hold 1 or 2");
		hint.apply();
		assertEquals(values(5), grid.getCell(3, 1).getPotentialValues());
	}

	@Test
	public void test5DiagonalExtraCells() throws InterruptedException {
		Grid grid = rectangle(new int[]{1, 2}, new int[]{1, 2, 5});
		// A1 {1,2,5} and D2 {1,2,5} are diagonal, so one of them holds 5. E1 and B2 see both and
		// lose 5, while G2 sees only D2 and keeps it.
		marks(grid, 0, 0, 1, 2, 5);
		marks(grid, 4, 0, 5, 9); // sees A1 in row 1 and D2 in block 2
		marks(grid, 1, 1, 5, 7); // sees D2 in row 2 and A1 in block 1
		marks(grid, 6, 1, 5, 8); // sees D2 only
		IndirectHint hint = single(hints(new UniqueRectangle(2), grid), "Unique rectangle test 2 and 5: [A1, D1, D2, A2] 1/2: [A1, D2] 5");
		assertEquals(2, hint.getRemovablePotentials().size());
		assertHtml(hint, "unless one of [A1, D2] holds 5");
		hint.apply();
		assertEquals(values(9), grid.getCell(4, 0).getPotentialValues());
		assertEquals(values(7), grid.getCell(1, 1).getPotentialValues());
		assertEquals(values(5, 8), grid.getCell(6, 1).getPotentialValues());
	}

	@Test
	public void test3NakedSubsetWithTheRoof() throws InterruptedException {
		// row 2 misses 1, 2, 3, 4 and 7; the roof's extra values 3 and 4 form a naked pair with G2
		Grid grid = rectangle(new int[]{1, 2, 3}, new int[]{1, 2, 4});
		// G2 {3,4} pairs with the roof's extras, so H2 {1,3,7} loses 3 and I2 {2,4,7} loses 4.
		marks(grid, 6, 1, 3, 4);
		marks(grid, 7, 1, 1, 3, 7);
		marks(grid, 8, 1, 2, 4, 7);
		IndirectHint hint = single(hints(new UniqueRectangle(3), grid), "Unique rectangle test 3 naked: [A1, D1, D2, A2] 1/2: [G2] 3, 4 in row 2");
		assertHtml(hint, "the cells [G2] form a subset on 3, 4 in row 2");
		hint.apply();
		assertEquals(values(1, 7), grid.getCell(7, 1).getPotentialValues());
		assertEquals(values(2, 7), grid.getCell(8, 1).getPotentialValues());
		// After these removals, no test 4 hint is expected.
		assertTrue(hints(new UniqueRectangle(4), grid).isEmpty());
	}

	@Test
	public void test3HiddenAndTest4WithAValueOnlyInTheRoof() throws InterruptedException {
		// 1 only in the roof of row 2, so the roof holds 1 and 3 or 4; 3 and 4 then fill the roof and G2
		Grid grid = rectangle(new int[]{1, 2, 3}, new int[]{1, 2, 4});
		// H2 and I2 lack 1, so in row 2 only the roof A2 and D2 can take 1.
		marks(grid, 6, 1, 3, 4, 7);
		marks(grid, 7, 1, 2, 7);
		marks(grid, 8, 1, 2, 7);
		IndirectHint hidden = single(hints(new UniqueRectangle(3), grid), "Unique rectangle test 3 hidden: [A1, D1, D2, A2] 1/2: [G2] 3, 4 in row 2");
		assertHtml(hidden, "the cells [G2] form a subset on 3, 4 in row 2");
		IndirectHint test4 = single(hints(new UniqueRectangle(4), grid), "Unique rectangle test 4: [A1, D1, D2, A2] 1/2: [D2, A2] 1 in row 2");
		assertEquals(4.8, ((UniqueRectangleHint) test4).getDifficulty(), 0);
		assertHtml(test4, "In row 2, 1 can only go into [D2, A2]");
		// The hidden subset takes 7 from G2 and test 4 takes 2 from the roof, leaving A2 {1,3} and
		// D2 {1,4}.
		hidden.apply();
		test4.apply();
		assertEquals(values(3, 4), grid.getCell(6, 1).getPotentialValues());
		assertEquals(values(1, 3), grid.getCell(0, 1).getPotentialValues());
		assertEquals(values(1, 4), grid.getCell(3, 1).getPotentialValues());
	}
}
