package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bivalue universal grave: if every empty cell but a few (the BUG cells) has two potentials, and
 * the BUG cells keep two of theirs so that each value is a potential of no or two cells in every
 * row, column and block, that pattern would have no or two solutions. So one of the BUG cells
 * holds one of its other (extra) values. Type 1: one BUG cell, which loses the two it keeps.
 * Type 2: the BUG cells have the same single extra value, which is removed from the cells that
 * see all of them. Type 3: the BUG cells share a region and their extra values form a naked subset
 * with other cells of it. Type 4: two BUG cells share a region in which a value they both keep
 * can only go into them; one holds it, the other its extra value, so they lose the rest.
 */
public class BivalueUniversalGrave implements IndirectHintProducer {

	private static final long serialVersionUID = -5380726144903176214L;

	private static final HintResource[] RESOURCES = {HintResource.BUG_1, HintResource.BUG_2, HintResource.BUG_3, HintResource.BUG_4};

	/** Beyond this many BUG cells the search for the values they keep takes too long. */
	private static final int MAX_BUG_CELLS = 4;

	/** 1 to 4 */
	private final int type;

	public BivalueUniversalGrave(int type) {
		this.type = type;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accu) throws InterruptedException {
		List<Cell> bugCells = new ArrayList<>();
		int[][] counts = new int[27][10]; // per row, column and block: how many cells hold each potential
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				int nrOfValues = cell.getPotentialValues().cardinality();
				if (!cell.isEmpty()) continue;
				if (nrOfValues < 2) return;
				if (nrOfValues > 2) bugCells.add(cell);
				else count(counts, cell, cell.getPotentialValues());
			}
		}
		if (bugCells.isEmpty() || bugCells.size() > MAX_BUG_CELLS) return;
		BitSet[] kept = new BitSet[bugCells.size()];
		if (!findKeptValues(bugCells, counts, kept, 0)) return;
		BitSet[] extras = new BitSet[kept.length];
		BitSet allExtras = new BitSet(10);
		for (int i = 0; i < kept.length; i++) {
			extras[i] = (BitSet) bugCells.get(i).getPotentialValues().clone();
			extras[i].andNot(kept[i]);
			allExtras.or(extras[i]);
		}
		Cell first = bugCells.get(0);
		if (type == 1 && bugCells.size() == 1) {
			Map<Cell, BitSet> removable = new LinkedHashMap<>();
			removable.put(first, kept[0]);
			add(accu, removable, bugCells, allExtras, null, null);
		}
		boolean sameExtra = true;
		for (BitSet extra : extras) sameExtra &= extra.equals(allExtras);
		if (type == 2 && bugCells.size() > 1 && sameExtra && allExtras.cardinality() == 1) {
			add(accu, UniqueRectangle.removeFromCellsSeeingAll(grid, bugCells, allExtras), bugCells, allExtras, null, null);
		}
		if (type < 3 || bugCells.size() < 2) return;
		for (Grid.Region region : new Grid.Region[]{grid.getRow(first.getY()), grid.getColumn(first.getX()), grid.getBlock(first)}) {
			boolean containsAll = true;
			for (Cell cell : bugCells) containsAll &= region.contains(cell);
			if (!containsAll) continue;
			if (type == 3) {
				for (UniqueRectangle.NakedSubset subset : UniqueRectangle.nakedSubsets(region, bugCells, allExtras)) {
					add(accu, subset.removable, bugCells, subset.values, region, subset.cells);
				}
			}
			if (type != 4 || bugCells.size() != 2) continue;
			BitSet common = (BitSet) kept[0].clone();
			common.and(kept[1]);
			for (int value = common.nextSetBit(0); value >= 0; value = common.nextSetBit(value + 1)) {
				if (region.getPotentialPositions(value).cardinality() != 2) continue;
				Map<Cell, BitSet> removable = new LinkedHashMap<>();
				for (int i = 0; i < 2; i++) {
					BitSet removed = (BitSet) kept[i].clone();
					removed.clear(value);
					removable.put(bugCells.get(i), removed);
				}
				BitSet values = new BitSet(10);
				values.set(value);
				add(accu, removable, bugCells, values, region, null);
			}
		}
	}

	private static void count(int[][] counts, Cell cell, BitSet values) {
		for (int value = values.nextSetBit(0); value >= 0; value = values.nextSetBit(value + 1)) {
			counts[cell.getY()][value]++;
			counts[9 + cell.getX()][value]++;
			counts[18 + cell.getY() / 3 * 3 + cell.getX() / 3][value]++;
		}
	}

	/**
	 * Try every pair of potentials for the BUG cells from the given index on, until each value is
	 * a potential of no or two cells in every region.
	 */
	private static boolean findKeptValues(List<Cell> bugCells, int[][] counts, BitSet[] kept, int index) {
		if (index == kept.length) {
			int[][] all = new int[27][];
			for (int i = 0; i < 27; i++) all[i] = counts[i].clone();
			for (int i = 0; i < kept.length; i++) count(all, bugCells.get(i), kept[i]);
			for (int[] region : all) {
				for (int n : region) if (n != 0 && n != 2) return false;
			}
			return true;
		}
		BitSet values = bugCells.get(index).getPotentialValues();
		for (int v1 = values.nextSetBit(0); v1 >= 0; v1 = values.nextSetBit(v1 + 1)) {
			for (int v2 = values.nextSetBit(v1 + 1); v2 >= 0; v2 = values.nextSetBit(v2 + 1)) {
				kept[index] = new BitSet(10);
				kept[index].set(v1);
				kept[index].set(v2);
				if (findKeptValues(bugCells, counts, kept, index + 1)) return true;
			}
		}
		return false;
	}

	private void add(HintsAccumulator accu, Map<Cell, BitSet> removable, List<Cell> bugCells, BitSet values,
			Grid.Region region, List<Cell> subsetCells) throws InterruptedException {
		if (!removable.isEmpty()) {
			accu.add(new BivalueUniversalGraveHint(this, removable, RESOURCES[type - 1], bugCells.toArray(new Cell[0]),
					values, region, subsetCells == null ? new Cell[0] : subsetCells.toArray(new Cell[0])));
		}
	}
}
