/*
 * Scans for each region and each value 1-9 how many empty cells still hold that value as a
 * potential, and adds a SingleHint when there is one. The inBlocks flag splits the work between
 * two instances, so Solver can rank block singles (1.2) before row and column singles (1.5).
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.DirectHintProducer;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;

import java.util.BitSet;

/**
 * A value that has one potential position left in a block (1.2) or in a row or column (1.5).
 */
public class HiddenSingle implements DirectHintProducer {

	private static final long serialVersionUID = -2093847561029384756L;

	private final boolean inBlocks;

	public HiddenSingle(boolean inBlocks) {
		this.inBlocks = inBlocks;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accumulator) throws InterruptedException {
		for (Class<? extends Grid.Region> type : Rules.REGION_TYPES) {
			// When the flag is true only blocks pass, and when it is false only rows and columns
			// pass.
			if ((type == Grid.Block.class) != inBlocks) continue;
			for (Grid.Region region : grid.getRegions(type)) {
				for (int value = 1; value <= 9; value++) {
					BitSet positions = region.getPotentialPositions(value);
					// A value already placed in the region is skipped even when a stale potential
					// for it is left in one empty cell.
					if (positions.cardinality() != 1 || region.hasValue(value)) continue;
					// The single set bit is a position from 0 to 8 in the region, which getCell
					// maps back to the cell.
					accumulator.add(new SingleHint(this, HintResource.HIDDEN_SINGLE, inBlocks ? 1.2 : 1.5,
							region, region.getCell(positions.nextSetBit(0)), value));
				}
			}
		}
	}
}
