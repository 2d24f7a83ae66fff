package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unique rectangles: four empty cells in two rows, two columns and two blocks that all hold the
 * potentials a and b. If they held only a and b, the puzzle would have two solutions (a deadly
 * pattern), so in a puzzle with one solution the cells with more potentials (the extra cells)
 * hold one of their extra values. Test 1: one extra cell, which loses a and b. Test 2 and 5: the
 * extra cells have one and the same extra value, which is removed from the cells that see all of
 * them. Test 3: two extra cells in one region form a naked or hidden subset with other cells of it.
 * Test 4: a or b can only go into the two extra cells of a region, so they lose the other.
 */
public class UniqueRectangle implements IndirectHintProducer {

	private static final long serialVersionUID = 3047197628347719853L;

	/** 1, 2 (tests 2 and 5), 3 (hidden and naked) or 4 */
	private final int type;

	public UniqueRectangle(int type) {
		this.type = type;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accu) throws InterruptedException {
		for (int y1 = 0; y1 < 9; y1++) for (int y2 = y1 + 1; y2 < 9; y2++) {
			for (int x1 = 0; x1 < 9; x1++) for (int x2 = x1 + 1; x2 < 9; x2++) {
				// two blocks: the rows share a band or the columns a stack, not both
				if ((y1 / 3 == y2 / 3) == (x1 / 3 == x2 / 3)) continue;
				Cell[] rectangle = {grid.getCell(x1, y1), grid.getCell(x2, y1), grid.getCell(x2, y2), grid.getCell(x1, y2)};
				BitSet common = new BitSet(10);
				common.set(1, 10);
				for (Cell cell : rectangle) {
					if (!cell.isEmpty()) common.clear();
					common.and(cell.getPotentialValues());
				}
				for (int a = common.nextSetBit(0); a >= 0; a = common.nextSetBit(a + 1)) {
					for (int b = common.nextSetBit(a + 1); b >= 0; b = common.nextSetBit(b + 1)) {
						List<Cell> extraCells = new ArrayList<>();
						for (Cell cell : rectangle) {
							if (cell.getPotentialValues().cardinality() > 2) extraCells.add(cell);
						}
						getHints(grid, accu, rectangle, a, b, extraCells);
					}
				}
			}
		}
	}

	private void getHints(Grid grid, HintsAccumulator accu, Cell[] rectangle, int a, int b, List<Cell> extraCells) throws InterruptedException {
		BitSet ab = new BitSet(10);
		ab.set(a);
		ab.set(b);
		BitSet extraValues = new BitSet(10);
		for (Cell cell : extraCells) extraValues.or(cell.getPotentialValues());
		extraValues.andNot(ab);
		if (type == 1 && extraCells.size() == 1) {
			Map<Cell, BitSet> removable = new LinkedHashMap<>();
			removable.put(extraCells.get(0), ab);
			add(accu, HintResource.UNIQUENESS_TEST_1, removable, rectangle, a, b, extraCells, ab, null);
		}
		if (type == 2 && extraCells.size() >= 2 && extraValues.cardinality() == 1) {
			boolean oneExtraValueEach = true;
			for (Cell cell : extraCells) oneExtraValueEach &= cell.getPotentialValues().cardinality() == 3;
			if (oneExtraValueEach) {
				add(accu, HintResource.UNIQUENESS_TEST_2_AND_5, removeFromCellsSeeingAll(grid, extraCells, extraValues),
						rectangle, a, b, extraCells, extraValues, null);
			}
		}
		if ((type != 3 && type != 4) || extraCells.size() != 2) return;
		Cell roof1 = extraCells.get(0), roof2 = extraCells.get(1);
		for (Grid.Region region : new Grid.Region[]{grid.getRow(roof1.getY()), grid.getColumn(roof1.getX()), grid.getBlock(roof1)}) {
			if (!region.contains(roof2)) continue;
			if (type == 3) {
				for (NakedSubset subset : nakedSubsets(region, extraCells, extraValues)) {
					add(accu, HintResource.UNIQUENESS_TEST_3_NAKED, subset.removable, rectangle, a, b,
							subset.cells, subset.values, region);
				}
			}
			boolean isConjugate = false;
			for (int value : new int[]{a, b}) {
				// the value can only go into the roof of this region: one roof cell holds it, the other an extra value
				if (region.getPotentialPositions(value).cardinality() != 2) continue;
				isConjugate = true;
				if (type == 4) {
					BitSet values = new BitSet(10), other = new BitSet(10);
					values.set(value);
					other.set(a + b - value);
					Map<Cell, BitSet> removable = new LinkedHashMap<>();
					removable.put(roof1, other);
					removable.put(roof2, other);
					add(accu, HintResource.UNIQUENESS_TEST_4, removable, rectangle, a, b, extraCells, values, region);
				}
			}
			if (type == 3 && isConjugate) {
				getHiddenSubsets(accu, region, rectangle, a, b, extraCells, extraValues);
			}
		}
	}

	/**
	 * The roof holds exactly one extra value, so values that can only go into the roof and k
	 * other cells of the region, k + 1 of them including an extra value, fill those cells.
	 */
	private void getHiddenSubsets(HintsAccumulator accu, Grid.Region region, Cell[] rectangle, int a, int b,
			List<Cell> roof, BitSet extraValues) throws InterruptedException {
		for (int mask = 0; mask < 1024; mask += 2) {
			int size = Integer.bitCount(mask);
			BitSet values = BitSet.valueOf(new long[]{mask});
			if (size < 2 || size > 4 || values.get(a) || values.get(b) || !values.intersects(extraValues)) continue;
			List<Cell> cells = new ArrayList<>();
			boolean placed = false;
			for (int i = 0; i < 9; i++) {
				Cell cell = region.getCell(i);
				placed |= values.get(cell.getValue());
				if (cell.isEmpty() && !roof.contains(cell) && cell.getPotentialValues().intersects(values)) cells.add(cell);
			}
			if (placed || cells.size() != size - 1) continue;
			Map<Cell, BitSet> removable = new LinkedHashMap<>();
			for (Cell cell : cells) {
				BitSet others = (BitSet) cell.getPotentialValues().clone();
				others.andNot(values);
				if (!others.isEmpty()) removable.put(cell, others);
			}
			if (!removable.isEmpty()) {
				add(accu, HintResource.UNIQUENESS_TEST_3_HIDDEN, removable, rectangle, a, b, cells, values, region);
			}
		}
	}

	private void add(HintsAccumulator accu, HintResource resource, Map<Cell, BitSet> removable, Cell[] rectangle,
			int a, int b, Collection<Cell> cells, BitSet values, Grid.Region region) throws InterruptedException {
		if (!removable.isEmpty()) {
			accu.add(new UniqueRectangleHint(this, removable, resource, rectangle, a, b,
					cells.toArray(new Cell[0]), values, region));
		}
	}

	/**
	 * The values of the cells that see all the given cells, for a value one of the given cells holds.
	 */
	static Map<Cell, BitSet> removeFromCellsSeeingAll(Grid grid, Collection<Cell> cells, BitSet values) {
		Map<Cell, BitSet> removable = new LinkedHashMap<>();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				boolean seesAll = cell.isEmpty() && cell.getPotentialValues().intersects(values);
				for (Cell other : cells) seesAll &= cell.sees(other);
				if (seesAll) {
					BitSet removed = (BitSet) cell.getPotentialValues().clone();
					removed.and(values);
					removable.put(cell, removed);
				}
			}
		}
		return removable;
	}

	/**
	 * A naked subset: its cells, its values and the values it removes from the other cells of its region.
	 */
	static class NakedSubset {
		final List<Cell> cells = new ArrayList<>();
		final BitSet values;
		final Map<Cell, BitSet> removable = new LinkedHashMap<>();

		NakedSubset(BitSet values) {
			this.values = values;
		}
	}

	/**
	 * Naked subsets of a region with a pseudo-cell: the given cells of the region, of which at least
	 * one holds one of the extra values. If k other cells of the region hold only k + 1 values
	 * together with the extra values, these values are removed from the rest of the region.
	 */
	static List<NakedSubset> nakedSubsets(Grid.Region region, Collection<Cell> pseudoCells, BitSet extraValues) {
		List<Cell> others = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			Cell cell = region.getCell(i);
			if (cell.isEmpty() && !pseudoCells.contains(cell)) others.add(cell);
		}
		List<NakedSubset> result = new ArrayList<>();
		for (int mask = 1; mask < 1 << others.size(); mask++) {
			int size = Integer.bitCount(mask);
			if (size > 3) continue;
			NakedSubset subset = new NakedSubset((BitSet) extraValues.clone());
			for (int i = 0; i < others.size(); i++) {
				if ((mask & 1 << i) == 0) continue;
				subset.cells.add(others.get(i));
				subset.values.or(others.get(i).getPotentialValues());
			}
			if (subset.values.cardinality() != size + 1) continue;
			for (Cell cell : others) {
				BitSet removed = (BitSet) cell.getPotentialValues().clone();
				removed.and(subset.values);
				if (!subset.cells.contains(cell) && !removed.isEmpty()) subset.removable.put(cell, removed);
			}
			if (!subset.removable.isEmpty()) result.add(subset);
		}
		return result;
	}
}
