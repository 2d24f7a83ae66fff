package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DefaultHintsAccumulator;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintProducer;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.Rule;

import java.util.BitSet;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Grids made for the rule tests: values and potentials are set directly.
 */
public class RuleTestGrids {

	/** An empty grid whose cells have all nine potentials. */
	public static Grid emptyGrid() {
		Grid grid = new Grid();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid.getCell(x, y).getPotentialValues().set(1, 10);
			}
		}
		return grid;
	}

	/** A solved grid: row y holds 1-9 shifted by 3 * y + y / 3. */
	public static Grid solvedGrid() {
		Grid grid = new Grid();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid.setCellValue(x, y, (y * 3 + y / 3 + x) % 9 + 1);
			}
		}
		return grid;
	}

	/** Empties the cell and gives it exactly these potentials. */
	public static Cell marks(Grid grid, int x, int y, int... values) {
		Cell cell = grid.getCell(x, y);
		cell.setValue(0);
		cell.getPotentialValues().clear();
		for (int value : values) cell.addPotentialValue(value);
		return cell;
	}

	public static BitSet values(int... values) {
		BitSet result = new BitSet(10);
		for (int value : values) result.set(value);
		return result;
	}

	public static List<Hint> hints(HintProducer producer, Grid grid) throws InterruptedException {
		DefaultHintsAccumulator accu = new DefaultHintsAccumulator();
		producer.getHints(grid, accu);
		return accu.getHints();
	}

	/** The hint's three HTML steps exist and all their placeholders are filled (needs Robolectric). */
	public static void assertHtml(Hint hint, String expected) {
		HintResource.initialize("/html_resources/");
		for (HintType type : HintType.values()) {
			String html = ((Rule) hint).getHintHtml(type);
			assertNotNull(type.name(), html);
			assertFalse(html, html.matches("(?s).*\\{\\d}.*"));
			assertTrue(html, type != HintType.HINT || html.contains(expected));
		}
	}
}
