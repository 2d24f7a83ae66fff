/*
 * Finds naked or hidden subsets of one degree in the regions of each type in Rules.REGION_TYPES,
 * and adds an elimination hint for each subset that removes a potential. getHints lists the
 * region's empty cells (naked) or its missing values (hidden). It steps through combinations of
 * degree of them and passes any common tuple to addHint, which derives the subset's values and
 * positions and collects the potentials that can go.
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintsAccumulator;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.util.CommonTuples;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Naked subsets: n cells of a region whose potentials together are n values, which then go from
 * the region's other cells. Hidden subsets: n values whose potential positions in a region are n
 * cells, which then lose their other potentials. n is 2 (pair), 3 (triple) or 4 (quad).
 */
public class Subset implements IndirectHintProducer {

	private static final long serialVersionUID = -6102938475610293847L;

	/**
	 * Indexed by degree - 2, so degree must be 2, 3 or 4, in the order pair, triple, quad; the
	 * difficulty arrays below follow the same order.
	 */
	private static final HintResource[] NAKED = {HintResource.NAKED_PAIR, HintResource.NAKED_TRIPLE, HintResource.NAKED_QUAD};
	private static final HintResource[] HIDDEN = {HintResource.HIDDEN_PAIR, HintResource.HIDDEN_TRIPLE, HintResource.HIDDEN_QUAD};
	private static final double[] NAKED_DIFFICULTY = {3.0, 3.6, 5.0};
	private static final double[] HIDDEN_DIFFICULTY = {3.4, 4.0, 5.4};

	private final int degree;

	private final boolean hidden;

	public Subset(int degree, boolean hidden) {
		this.degree = degree;
		this.hidden = hidden;
	}

	@Override
	public void getHints(Grid grid, HintsAccumulator accumulator) throws InterruptedException {
		HintResource resource = (hidden ? HIDDEN : NAKED)[degree - 2];
		double difficulty = (hidden ? HIDDEN_DIFFICULTY : NAKED_DIFFICULTY)[degree - 2];
		for (Class<? extends Grid.Region> type : Rules.REGION_TYPES) {
			for (Grid.Region region : grid.getRegions(type)) {
				// naked: the region's empty cells; hidden: the values it lacks
				List<Integer> items = new ArrayList<>();
				for (int i = 0; i < 9; i++) {
					// Naked items are cell indexes 0 to 8 and hidden items are values 1 to 9, so
					// each later items.get(...) reads as whichever of the two the mode uses.
					if (hidden ? !region.hasValue(i + 1) : region.getCell(i).isEmpty()) items.add(hidden ? i + 1 : i);
				}
				if (items.size() <= degree) continue;
				int[] idx = Rules.firstCombination(degree);
				do {
					BitSet[] sets = new BitSet[degree];
					for (int i = 0; i < degree; i++) {
						int item = items.get(idx[i]);
						sets[i] = hidden ? region.getPotentialPositions(item) : region.getCell(item).getPotentialValues();
					}
					// A non-null result is the tuple shared by the degree sets, and it goes to
					// addHint together with the combination that produced it.
					BitSet tuple = CommonTuples.searchCommonTuple(sets, degree);
					if (tuple != null) {
						addHint(region, idx, items, tuple, resource, difficulty, accumulator);
					}
				} while (Rules.nextCombination(idx, items.size()));
			}
		}
	}

	/**
	 * tuple is the subset's values (naked) or positions (hidden).
	 */
	private void addHint(Grid.Region region, int[] idx, List<Integer> items, BitSet tuple, HintResource resource,
			double difficulty, HintsAccumulator accumulator) throws InterruptedException {
		BitSet values = new BitSet(10);
		BitSet positions = new BitSet(9);
		if (hidden) {
			for (int i : idx) values.set(items.get(i));
			positions = tuple;
		} else {
			for (int i : idx) positions.set(items.get(i));
			values = tuple;
		}
		Map<Cell, BitSet> removable = new LinkedHashMap<>();
		Cell[] cells = new Cell[degree];
		int n = 0;
		for (int i = 0; i < 9; i++) {
			Cell cell = region.getCell(i);
			if (positions.get(i)) cells[n++] = cell;
			// Naked skips the subset's own cells, hidden skips every cell outside the subset, and
			// both skip filled cells. The cells array is filled before this check, so it holds the
			// subset's cells in either mode.
			if (!cell.isEmpty() || positions.get(i) != hidden) continue;
			BitSet remove = (BitSet) cell.getPotentialValues().clone();
			// Hidden pair 4,8 at positions 1 and 6: a cell at position 1 with {2,4,8} loses {2}.
			// Naked pair {3,7}: a cell elsewhere with {3,5,7} loses {3,7}.
			if (hidden) {
				remove.andNot(values);
			} else {
				remove.and(values);
			}
			if (!remove.isEmpty()) removable.put(cell, remove);
		}
		if (!removable.isEmpty()) {
			accumulator.add(new EliminationHint(this, resource, difficulty, new Grid.Region[] {region}, cells, values, removable));
		}
	}
}
