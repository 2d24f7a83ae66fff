/*
 * Checks the basic rules one at a time. setUp gives every cell of a fresh grid all nine
 * potentials, and each test then narrows the potentials of one row, column or block until only its
 * rule's pattern remains. find runs the rule and picks the hint by its text. It checks the
 * difficulty and the three HTML pages, then applies the hint so the test can inspect the grid
 * afterwards. HintResource is initialized before each test because find asks every hint for its
 * HTML.
 */
package com.onegravity.sudoku.explainer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DefaultHintsAccumulator;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintProducer;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.Rule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each rule on an empty grid whose pencil marks are made for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Rebuilt in setUp before each test, so no test sees marks left by another.
	 */
	private Grid grid;

	@Before
	public void setUp() {
		HintResource.initialize("/html_resources/");
		grid = new Grid();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				for (int v = 1; v <= 9; v++) grid.getCell(x, y).addPotentialValue(v);
			}
		}
	}

	/** removes the value from the cells of the region but those at the positions */
	private void keep(Grid.Region region, int value, int... positions) {
		// Removing the value from all nine cells and then adding it back only at the given
		// positions leaves it exactly there. For example, keep(block 5, 5, 4) leaves 5 only at the
		// block's position 4, which the test expects to be E5.
		for (int i = 0; i < 9; i++) region.getCell(i).removePotentialValue(value);
		for (int p : positions) region.getCell(p).addPotentialValue(value);
	}

	/** the one hint of the producer named like expected, its three pages, then applies it */
	private Hint find(HintProducer producer, String expected, double difficulty) throws InterruptedException {
		DefaultHintsAccumulator accumulator = new DefaultHintsAccumulator();
		producer.getHints(grid, accumulator);
		// The whole list is scanned and the last match wins; with no match the assert fails and
		// prints every hint found.
		Hint found = null;
		for (Hint hint : accumulator.getHints()) {
			if (hint.toString().equals(expected)) found = hint;
		}
		assertNotNull(accumulator.getHints().toString(), found);
		// Delta 0, so the difficulty must match exactly.
		assertEquals(difficulty, ((Rule) found).getDifficulty(), 0);
		for (HintType type : HintType.values()) assertNotNull(found.getHintHtml(type));
		// Applying last lets the caller check the grid as the hint changed it.
		found.apply();
		return found;
	}

	private String potentials(int x, int y) {
		return grid.getCell(x, y).getPotentialValues().toString();
	}

	@Test
	public void fullHouse() throws InterruptedException {
		String row = "123456780";
		// Only x 0..7 are set, so A5 to H5 get 1 to 8 and I5 is the one cell of row 5 left,
		// missing 9.
		for (int x = 0; x < 8; x++) grid.getCell(x, 4).setValueAndCancel(row.charAt(x) - '0');
		find(new FullHouse(), "FULL_HOUSE: row 5: I5: 9", 1.0);
		assertEquals(9, grid.getCellValue(8, 4));
	}

	@Test
	public void hiddenSingleInBlockAndRow() throws InterruptedException {
		keep(grid.getBlock(4), 5, 4);
		// HiddenSingle(true) looks in blocks and rates 1.2, false looks in rows and rates 1.5.
		// After the first hint is applied, A5 in the same row as E5 no longer has 5.
		find(new HiddenSingle(true), "HIDDEN_SINGLE: block 5: E5: 5", 1.2);
		assertEquals(5, grid.getCellValue(4, 4));
		assertFalse(grid.getCell(0, 4).hasPotentialValue(5));
		// Runs on the grid already changed by the block hint; C1 is not in row 5, so the first
		// hint does not touch it.
		keep(grid.getRow(0), 7, 2);
		find(new HiddenSingle(false), "HIDDEN_SINGLE: row 1: C1: 7", 1.5);
	}

	@Test
	public void nakedSingle() throws InterruptedException {
		Cell cell = grid.getCell(3, 6);
		// Leaves 8 as D7's only potential; after the hint, D1 in the same column loses 8.
		cell.clearPotentialValues();
		cell.addPotentialValue(8);
		find(new NakedSingle(), "NAKED_SINGLE: : D7: 8", 2.3);
		assertEquals(8, cell.getValue());
		assertFalse(grid.getCell(3, 0).hasPotentialValue(8));
	}

	@Test
	public void pointingAndClaiming() throws InterruptedException {
		// 4 stays in block 1 only at A1 and B1, both in row 1. Locking(true) therefore removes 4
		// from the rest of row 1, such as F1, but keeps it in the pair.
		keep(grid.getBlock(0), 4, 0, 1);
		find(new Locking(true), "POINTING: A1, B1: 4 in block 1 and row 1", 2.6);
		assertFalse(grid.getCell(5, 0).hasPotentialValue(4));
		assertTrue(grid.getCell(0, 0).hasPotentialValue(4));
		keep(grid.getColumn(8), 6, 6, 8);
		find(new Locking(false), "CLAIMING: I7, I9: 6 in column I and block 9", 2.8);
		assertFalse(grid.getCell(7, 7).hasPotentialValue(6));
		assertTrue(grid.getCell(8, 6).hasPotentialValue(6));
	}

	@Test
	public void nakedPair() throws InterruptedException {
		// A3 and B3 hold only 1 and 2. The naked pair removes both from the other cells of row 3,
		// leaving I3 with 3 to 9 while the pair itself is untouched.
		for (int x = 0; x < 2; x++) {
			grid.getCell(x, 2).clearPotentialValues();
			grid.getCell(x, 2).addPotentialValue(1);
			grid.getCell(x, 2).addPotentialValue(2);
		}
		find(new Subset(2, false), "NAKED_PAIR: A3, B3: 1,2 in row 3", 3.0);
		assertEquals("{3, 4, 5, 6, 7, 8, 9}", potentials(8, 2));
		assertEquals("{1, 2}", potentials(0, 2));
	}

	@Test
	public void hiddenPair() throws InterruptedException {
		// 1 and 2 stay in column D only at D3 and D8, so the hidden pair strips every other value
		// from those two cells.
		keep(grid.getColumn(3), 1, 2, 7);
		keep(grid.getColumn(3), 2, 2, 7);
		find(new Subset(2, true), "HIDDEN_PAIR: D3, D8: 1,2 in column D", 3.4);
		assertEquals("{1, 2}", potentials(3, 2));
		assertEquals("{1, 2}", potentials(3, 7));
	}
}
