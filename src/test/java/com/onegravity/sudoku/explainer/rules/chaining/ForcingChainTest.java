/*
 * Runs ForcingChain on a nearly solved puzzle whose candidates are computed from its givens. It
 * checks that the union of all removals equals exactly the candidates that differ from the known
 * solution. The hint that removes something from A6 is then checked for its single parent
 * assumption, its HTML text and the effect of applying it.
 */
package com.onegravity.sudoku.explainer.rules.chaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DefaultHintsAccumulator;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;

import org.junit.Test;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ForcingChainTest {

	private static final String PUZZLE =
			"632471.58..58.2731" + "18.5.3426563718294" + ".18349675...256183" + "791685342.26934517" + "3541.786.";
	private static final String SOLUTION =
			"632471958945862731" + "187593426563718294" + "218349675479256183" + "791685342826934517" + "354127869";

	@Test(timeout = 10000)
	public void removesExactlyTheCandidatesWhoseAssumptionLeadsToAContradiction() throws Exception {
		Grid grid = new Grid();
		for (int pos = 0; pos < 81; pos++) {
			// pos walks the 81 characters row by row: x is pos % 9, y is pos / 9, and '.' becomes
			// the empty value 0.
			grid.setCellValue(pos % 9, pos / 9, PUZZLE.charAt(pos) == '.' ? 0 : PUZZLE.charAt(pos) - '0');
		}
		// candidates: the values no other cell of the row, column or block holds
		Map<Cell, BitSet> wrong = new HashMap<Cell, BitSet>();
		for (int pos = 0; pos < 81; pos++) {
			Cell cell = grid.getCell(pos % 9, pos / 9);
			if (!cell.isEmpty()) continue;
			for (int value = 1; value <= 9; value++) {
				boolean seen = false;
				// The OR keeps seen true once any cell sharing a row, column or block with this
				// one holds the value.
				for (Cell peer : cell.getHouseCells()) seen |= peer.getValue() == value;
				if (seen) continue;
				cell.addPotentialValue(value);
				// Each candidate other than the solution digit at the same position is recorded as
				// wrong; the note below gives one per empty cell.
				if (value != SOLUTION.charAt(pos) - '0') {
					wrong.put(cell, new BitSet());
					wrong.get(cell).set(value);
				}
			}
		}

		DefaultHintsAccumulator accu = new DefaultHintsAccumulator();
		new ForcingChain().getHints(grid, accu);
		// Each empty cell holds one wrong candidate. Assuming 9 in A6 gives no contradiction at
		// once: it leaves 4 as A2's only candidate, which takes B2's last one.
		Map<Cell, BitSet> removed = new HashMap<Cell, BitSet>();
		ForcingChainHint a6 = null;
		for (Hint hint : accu.getHints()) {
			ForcingChainHint chain = (ForcingChainHint) hint;
			// Removals of all hints are merged with or; a cell's first BitSet is cloned so later
			// or calls leave the hint's own map unchanged.
			for (Map.Entry<Cell, BitSet> entry : chain.getRemovablePotentials().entrySet()) {
				if (removed.containsKey(entry.getKey())) removed.get(entry.getKey()).or(entry.getValue());
				else removed.put(entry.getKey(), (BitSet) entry.getValue().clone());
			}
			if (chain.getRemovablePotentials().containsKey(grid.getCell(0, 5))) a6 = chain;
		}
		// Six empty cells with one wrong candidate each. Map equality means every wrong candidate
		// is removed by some hint and nothing else is.
		assertEquals(6, wrong.size());
		assertEquals(wrong, removed);

		// The A6 hint has one parent, the Potential for 9 in A6 with the flag true.
		assertEquals(Collections.singletonList(new Potential(grid.getCell(0, 5), 9, true)), a6.getRuleParents(null, null));
		HintResource.initialize("/html_resources/");
		// The explanation names B2, the cell whose last candidate the chain takes.
		assertTrue(a6.getHintHtml(HintType.HINT).contains("B2"));
		// Applying removes only the wrong 9, so A6 keeps its right candidate 4.
		a6.apply();
		assertFalse(grid.getCell(0, 5).hasPotentialValue(9));
		assertTrue(grid.getCell(0, 5).hasPotentialValue(4));
	}
}
