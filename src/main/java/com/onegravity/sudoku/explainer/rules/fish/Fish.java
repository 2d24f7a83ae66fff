package com.onegravity.sudoku.explainer.rules.fish;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Basic fish: if the potential positions of a value in "degree" rows all lie in "degree" columns,
 * the value is placed in those columns within those rows, so it can be removed from the other
 * cells of the columns (and the same with rows and columns swapped).
 * Degree 2 is the X-Wing, 3 the Swordfish and 4 the Jellyfish.
 */
public class Fish implements IndirectHintProducer {

	private static final long serialVersionUID = -4213658427705093164L;

	private final int degree;

	public Fish(int degree) {
		this.degree = degree;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accu) throws InterruptedException {
		getHints(grid, accu, grid.getRegions(Grid.Row.class), grid.getRegions(Grid.Column.class));
		getHints(grid, accu, grid.getRegions(Grid.Column.class), grid.getRegions(Grid.Row.class));
	}

	private void getHints(Grid grid, HintsAccumulator accu, Grid.Region[] bases, Grid.Region[] covers) throws InterruptedException {
		for (int value = 1; value <= 9; value++) {
			BitSet[] positions = new BitSet[9];
			for (int i = 0; i < 9; i++) {
				positions[i] = bases[i].getPotentialPositions(value);
			}
			// every set of "degree" base regions, as a bit mask of their indexes
			for (int mask = 0; mask < 512; mask++) {
				if (Integer.bitCount(mask) != degree) continue;
				BitSet union = new BitSet(9);
				boolean isFish = true;
				for (int i = 0; i < 9 && isFish; i++) {
					if ((mask & (1 << i)) == 0) continue;
					int nrOfPositions = positions[i].cardinality();
					isFish = nrOfPositions >= 2 && nrOfPositions <= degree;
					union.or(positions[i]);
				}
				if (!isFish || union.cardinality() != degree) continue;
				Grid.Region[] baseRegions = new Grid.Region[degree];
				Grid.Region[] coverRegions = new Grid.Region[degree];
				Map<Cell, BitSet> removable = new LinkedHashMap<>();
				int b = 0, c = 0;
				for (int i = 0; i < 9; i++) {
					if ((mask & (1 << i)) != 0) baseRegions[b++] = bases[i];
					if (!union.get(i)) continue;
					coverRegions[c++] = covers[i];
					for (int pos = 0; pos < 9; pos++) {
						Cell cell = covers[i].getCell(pos);
						if ((mask & (1 << pos)) == 0 && cell.isEmpty() && cell.hasPotentialValue(value)) {
							BitSet values = new BitSet(10);
							values.set(value);
							removable.put(cell, values);
						}
					}
				}
				if (!removable.isEmpty()) {
					accu.add(new FishHint(this, removable, value, baseRegions, coverRegions));
				}
			}
		}
	}
}
