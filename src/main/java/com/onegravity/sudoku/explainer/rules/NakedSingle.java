/*
 * Walks every cell row by row and adds a SingleHint at difficulty 2.3 for each empty cell whose
 * potential bitset holds exactly one value. The region is passed as null, so SingleHint shows
 * empty text for it.
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DirectHintProducer;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;

/**
 * An empty cell with one potential value left.
 */
public class NakedSingle implements DirectHintProducer {

	private static final long serialVersionUID = 7712093847561029384L;

	@Override
	public void getHints(Grid grid, HintsAccumulator accumulator) throws InterruptedException {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				if (cell.isEmpty() && cell.getPotentialValues().cardinality() == 1) {
					// Because the cardinality is 1, nextSetBit(0) returns that one value.
					accumulator.add(new SingleHint(this, HintResource.NAKED_SINGLE, 2.3, null, cell, cell.getPotentialValues().nextSetBit(0)));
				}
			}
		}
	}
}
