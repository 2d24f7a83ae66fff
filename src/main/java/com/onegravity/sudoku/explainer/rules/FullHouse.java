/*
 * Scans the regions in Rules.REGION_TYPES order (blocks, then rows, then columns) and adds a
 * SingleHint at difficulty 1.0 for each region with exactly one empty cell. A cell that is the
 * last empty one in several regions gets one hint per region.
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DirectHintProducer;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;

/**
 * The last empty cell of a row, column or block takes the one value the region lacks.
 */
public class FullHouse implements DirectHintProducer {

	private static final long serialVersionUID = 4109827365019283746L;

	@Override
	public void getHints(Grid grid, HintsAccumulator accumulator) throws InterruptedException {
		for (Class<? extends Grid.Region> type : Rules.REGION_TYPES) {
			for (Grid.Region region : grid.getRegions(type)) {
				if (region.getEmptyCellCount() != 1) continue;
				Cell cell = null;
				// The digits 1-9 sum to 45, and the empty cell adds 0, so subtracting the eight
				// placed values leaves the missing one: for example 45 - 40 = 5.
				int missing = 45;
				for (int i = 0; i < 9; i++) {
					if (region.getCell(i).isEmpty()) cell = region.getCell(i);
					missing -= region.getCell(i).getValue();
				}
				accumulator.add(new SingleHint(this, HintResource.FULL_HOUSE, 1.0, region, cell, missing));
			}
		}
	}
}
