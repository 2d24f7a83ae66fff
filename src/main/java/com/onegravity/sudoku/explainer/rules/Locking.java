package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locked candidates. Pointing: the potential positions of a value in a block lie in one row or
 * column, so the value goes from the rest of that row or column. Claiming: those of a row or
 * column lie in one block, so the value goes from the rest of that block.
 */
public class Locking implements IndirectHintProducer {

	private static final long serialVersionUID = 3847561029384756102L;

	private final boolean pointing;

	public Locking(boolean pointing) {
		this.pointing = pointing;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accumulator) throws InterruptedException {
		for (Class<? extends Grid.Region> type : Rules.REGION_TYPES) {
			if ((type == Grid.Block.class) != pointing) continue;
			for (Grid.Region base : grid.getRegions(type)) {
				for (int value = 1; value <= 9; value++) {
					BitSet positions = base.getPotentialPositions(value);
					if (positions.cardinality() < 2 || base.hasValue(value)) continue;
					Cell[] cells = new Cell[positions.cardinality()];
					for (int i = 0, p = positions.nextSetBit(0); p >= 0; p = positions.nextSetBit(p + 1)) cells[i++] = base.getCell(p);
					Grid.Region[] covers = pointing
							? new Grid.Region[] {grid.getRow(cells[0].getY()), grid.getColumn(cells[0].getX())}
							: new Grid.Region[] {grid.getBlock(cells[0])};
					for (Grid.Region cover : covers) {
						if (!containsAll(cover, cells)) continue;
						Map<Cell, BitSet> removable = new LinkedHashMap<>();
						for (int i = 0; i < 9; i++) {
							Cell cell = cover.getCell(i);
							if (!base.contains(cell) && cell.isEmpty() && cell.hasPotentialValue(value)) {
								BitSet bits = new BitSet(10);
								bits.set(value);
								removable.put(cell, bits);
							}
						}
						if (removable.isEmpty()) continue;
						BitSet values = new BitSet(10);
						values.set(value);
						accumulator.add(new EliminationHint(this, pointing ? HintResource.POINTING : HintResource.CLAIMING,
								pointing ? 2.6 : 2.8, new Grid.Region[] {base, cover}, cells, values, removable));
					}
				}
			}
		}
	}

	private static boolean containsAll(Grid.Region region, Cell[] cells) {
		for (Cell cell : cells) {
			if (!region.contains(cell)) return false;
		}
		return true;
	}
}
