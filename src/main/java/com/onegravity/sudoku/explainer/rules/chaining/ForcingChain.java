package com.onegravity.sudoku.explainer.rules.chaining;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.BitSet;

/**
 * The chaining step: a potential value of an empty cell is assumed to be the cell's value on a
 * copy of the grid, and naked and hidden singles are placed from there. If that leads to a
 * contradiction (an empty cell without potential values, a value without a place in a region or
 * a value twice in a region), the potential value is removed from the cell.
 */
public class ForcingChain implements IndirectHintProducer {

	private static final long serialVersionUID = -4920461357208734916L;

	@Override
	public void getHints(Grid grid, HintsAccumulator accu) throws InterruptedException {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				if (!cell.isEmpty()) continue;
				BitSet potentials = cell.getPotentialValues();
				for (int value = potentials.nextSetBit(1); value >= 0; value = potentials.nextSetBit(value + 1)) {
					Grid copy = new Grid();
					grid.copyTo(copy);
					copy.getCell(x, y).setValueAndCancel(value);
					Object contradiction = propagateSingles(copy);
					if (contradiction instanceof Cell) {
						Cell where = (Cell) contradiction;
						accu.add(new ForcingChainHint(this, cell, value, null, grid.getCell(where.getX(), where.getY()).toString()));
					} else if (contradiction != null) {
						Grid.Region where = (Grid.Region) contradiction;
						Grid.Region region = grid.getRegions(where.getClass())[where.getIndex()];
						accu.add(new ForcingChainHint(this, cell, value, region, region.toFullString()));
					}
				}
			}
		}
	}

	/**
	 * Place naked and hidden singles until none is left.
	 * @return the cell or region where a contradiction shows, or null if none does
	 */
	private static Object propagateSingles(Grid grid) {
		boolean placed = true;
		while (placed) {
			placed = false;
			// naked singles
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					Cell cell = grid.getCell(x, y);
					if (!cell.isEmpty()) continue;
					BitSet potentials = cell.getPotentialValues();
					if (potentials.isEmpty()) return cell;
					if (potentials.cardinality() == 1) {
						cell.setValueAndCancel(potentials.nextSetBit(1));
						placed = true;
					}
				}
			}
			// hidden singles, missing and doubled values
			Grid.Region[][] regionTypes = {grid.getRegions(Grid.Row.class), grid.getRegions(Grid.Column.class), grid.getRegions(Grid.Block.class)};
			for (Grid.Region[] regions : regionTypes) {
				for (Grid.Region region : regions) {
					int[] places = new int[10];
					Cell[] place = new Cell[10];
					boolean[] present = new boolean[10];
					for (int i = 0; i < 9; i++) {
						Cell cell = region.getCell(i);
						if (!cell.isEmpty()) {
							if (present[cell.getValue()]) return region;
							present[cell.getValue()] = true;
						} else {
							BitSet potentials = cell.getPotentialValues();
							for (int value = potentials.nextSetBit(1); value >= 0; value = potentials.nextSetBit(value + 1)) {
								places[value]++;
								place[value] = cell;
							}
						}
					}
					for (int value = 1; value <= 9; value++) {
						if (present[value]) continue;
						if (places[value] == 0) return region;
						// the cell may have been given another value of this region just before
						if (places[value] == 1 && place[value].isEmpty() && place[value].hasPotentialValue(value)) {
							place[value].setValueAndCancel(value);
							placed = true;
						}
					}
				}
			}
		}
		return null;
	}
}
