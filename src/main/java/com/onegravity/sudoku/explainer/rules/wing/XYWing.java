package com.onegravity.sudoku.explainer.rules.wing;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XY-Wing: a pivot cell with the potentials xy sees two pincer cells xz and yz; whichever value
 * the pivot takes, one pincer is z, so z can be removed from every cell that sees both pincers.
 * XYZ-Wing: the pivot has the potentials xyz, so z can be removed from the cells that see the
 * pivot and both pincers.
 */
public class XYWing implements IndirectHintProducer {

	private static final long serialVersionUID = 6813406577249310295L;

	private final boolean isXYZ;

	public XYWing(boolean isXYZ) {
		this.isXYZ = isXYZ;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accu) throws InterruptedException {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell pivot = grid.getCell(x, y);
				BitSet pivotValues = pivot.getPotentialValues();
				if (!pivot.isEmpty() || pivotValues.cardinality() != (isXYZ ? 3 : 2)) continue;
				List<Cell> pincers = new ArrayList<>();
				for (Cell cell : pivot.getHouseCells()) {
					if (cell.isEmpty() && cell.getPotentialValues().cardinality() == 2) pincers.add(cell);
				}
				for (int i = 0; i < pincers.size(); i++) {
					for (int j = i + 1; j < pincers.size(); j++) {
						Cell pincer1 = pincers.get(i), pincer2 = pincers.get(j);
						BitSet common = (BitSet) pincer1.getPotentialValues().clone();
						common.and(pincer2.getPotentialValues());
						BitSet all = (BitSet) pivotValues.clone();
						all.or(pincer1.getPotentialValues());
						all.or(pincer2.getPotentialValues());
						if (common.cardinality() != 1 || all.cardinality() != 3) continue;
						int z = common.nextSetBit(0);
						// z is outside the XY-Wing's pivot and inside the XYZ-Wing's
						if (pivotValues.get(z) != isXYZ) continue;
						Map<Cell, BitSet> removable = new LinkedHashMap<>();
						for (int cy = 0; cy < 9; cy++) {
							for (int cx = 0; cx < 9; cx++) {
								Cell cell = grid.getCell(cx, cy);
								if (cell.isEmpty() && cell.hasPotentialValue(z) && cell.sees(pincer1)
										&& cell.sees(pincer2) && (!isXYZ || cell.sees(pivot))) {
									BitSet values = new BitSet(10);
									values.set(z);
									removable.put(cell, values);
								}
							}
						}
						if (!removable.isEmpty()) {
							accu.add(new XYWingHint(this, removable, isXYZ, pivot, pincer1, pincer2, z));
						}
					}
				}
			}
		}
	}
}
