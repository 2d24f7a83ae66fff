/*
 * Tests the four BUG types on one hand-made pattern. grave starts from a solved grid and empties
 * cells of columns A, D and G in rows 1 to 3 to pairs taken from 1, 2 and 3. It can add an extra
 * value to A1 and D1 and a 5/7 pair to B1, H1, B2 and H2. Each test runs BivalueUniversalGrave
 * with a type number, then checks the first hint's text, difficulty and HTML and the grid after
 * applying it.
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
 * The grave: columns A, D and G of rows 1-3 hold two of 1, 2 and 3 (a Latin square's complements),
 * and B1, H1, B2, H2 hold 5 and 7; the given extra values are added to A1 and D1.
 */
@RunWith(RobolectricTestRunner.class)
public class BivalueUniversalGraveTest {

	private static Grid grave(int extraA1, int extraD1, boolean withFiveSeven) {
		// missing[y][i] is the value dropped from column 3·i in row y; row 1 gives A1 {2,3}, D1
		// {1,3}, G1 {1,2}. Each row and column of the table holds 1, 2 and 3 once, so each value
		// stays in exactly two of the emptied cells per row and per column.
		int[][] missing = {{1, 2, 3}, {2, 3, 1}, {3, 1, 2}};
		Grid grid = solvedGrid();
		for (int y = 0; y < 3; y++) {
			for (int i = 0; i < 3; i++) {
				marks(grid, 3 * i, y, 1, 2, 3).removePotentialValue(missing[y][i]);
			}
		}
		// 0 means no extra value for that cell.
		if (extraA1 > 0) grid.getCell(0, 0).addPotentialValue(extraA1);
		if (extraD1 > 0) grid.getCell(3, 0).addPotentialValue(extraD1);
		// Both tests sit in the loop condition, so with withFiveSeven false the body never runs.
		for (int y = 0; withFiveSeven && y < 2; y++) {
			marks(grid, 1, y, 5, 7);
			marks(grid, 7, y, 5, 7);
		}
		return grid;
	}

	private static IndirectHint first(List<Hint> hints, int count, String expected) {
		assertEquals(hints.toString(), count, hints.size());
		assertEquals(expected, hints.get(0).toString());
		return (IndirectHint) hints.get(0);
	}

	@Test
	public void type1OneCellWithThreeValues() throws InterruptedException {
		Grid grid = grave(5, 0, false);
		// With 5 added, A1 is the only cell with three values, so type 1 leaves it just 5.
		// grave(4, 5) gives two such cells and no type 1 hint.
		IndirectHint hint = first(hints(new BivalueUniversalGrave(1), grid), 1, "BUG type 1: [A1] 5");
		assertEquals(5.6, ((BivalueUniversalGraveHint) hint).getDifficulty(), 0);
		assertHtml(hint, "so [A1] holds 5");
		hint.apply();
		assertEquals(values(5), grid.getCell(0, 0).getPotentialValues());
		assertTrue(hints(new BivalueUniversalGrave(1), grave(4, 5, false)).isEmpty());
	}

	@Test
	public void type2And4SameExtraValueInARow() throws InterruptedException {
		Grid grid = grave(5, 5, true);
		// A1 {2,3,5} and D1 {1,3,5} share the extra 5, so B1 and H1, which see both in row 1, lose
		// 5 and keep 7.
		IndirectHint type2 = first(hints(new BivalueUniversalGrave(2), grid), 1, "BUG type 2: [A1, D1] 5");
		assertHtml(type2, "can be removed from every cell that sees them all: [B1, H1]");
		// 3 only in A1 and D1 of row 1: one holds 3, the other 5
		IndirectHint type4 = first(hints(new BivalueUniversalGrave(4), grid), 1, "BUG type 4: [A1, D1] 3 in row 1");
		assertEquals(5.9, ((BivalueUniversalGraveHint) type4).getDifficulty(), 0);
		assertHtml(type4, "In row 1, 3 can only go into [A1, D1]");
		// After both hints, A1 and D1 keep just 3 and 5, losing their other pair value.
		type2.apply();
		type4.apply();
		assertEquals(values(7), grid.getCell(1, 0).getPotentialValues());
		assertEquals(values(7), grid.getCell(7, 0).getPotentialValues());
		assertEquals(values(3, 5), grid.getCell(0, 0).getPotentialValues());
		assertEquals(values(3, 5), grid.getCell(3, 0).getPotentialValues());
	}

	@Test
	public void type3ExtraValuesWithANakedSubset() throws InterruptedException {
		// A1 or D1 holds its extra value 5 or 7, so B1 {5,7} and the pair use up 5 and 7 in row 1
		Grid grid = grave(5, 7, true);
		assertTrue(hints(new BivalueUniversalGrave(2), grid).isEmpty());
		// Different extras make type 2 find nothing. For type 3, 5 and 7 with B1 {5,7} form a
		// subset in row 1, so H1 loses both and ends with no potentials. Two hints are expected,
		// and only the first is checked.
		IndirectHint hint = first(hints(new BivalueUniversalGrave(3), grid), 2, "BUG type 3: [A1, D1] 5, 7 in row 1 with [B1]");
		assertHtml(hint, "the cells [B1] form a subset on 5, 7 in row 1, which removes these values from [H1]");
		hint.apply();
		assertTrue(grid.getCell(7, 0).getPotentialValues().isEmpty());
	}
}
