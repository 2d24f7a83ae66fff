/*
 * Carries one forcing chain result: a value assumed in a cell that must be removed, and the place
 * where the contradiction appeared. The constructor hands the base class a removal map of just
 * that value in that cell. The other methods report a fixed difficulty, the contradicting region
 * if there is one, the cell, and the text for the hint's HTML.
 */
package com.onegravity.sudoku.explainer.rules.chaining;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HasParentPotentialHint;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHint;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Assuming the value in the cell leads by singles to a contradiction, so the cell cannot hold it.
 */
public class ForcingChainHint extends IndirectHint implements Rule, HasParentPotentialHint {

	private static final long serialVersionUID = 2714960385517308462L;

	private final Cell cell;
	private final int value;

	// the region where the contradiction shows, null if it shows in a cell
	private final Grid.Region region;

	// the name of the cell or region where the contradiction shows
	private final String contradiction;

	public ForcingChainHint(IndirectHintProducer rule, Cell cell, int value, Grid.Region region, String contradiction) {
		// The static helper builds the map before super runs, because instance fields cannot be
		// used in the super call.
		super(rule, removable(cell, value));
		this.cell = cell;
		this.value = value;
		this.region = region;
		this.contradiction = contradiction;
	}

	private static Map<Cell, BitSet> removable(Cell cell, int value) {
		BitSet values = new BitSet(10);
		values.set(value);
		return Collections.singletonMap(cell, values);
	}

	@Override
	public double getDifficulty() {
		return 7.0;
	}

	@Override
	public String getName() {
		return HintResource.FORCING_CHAIN.getName();
	}

	@Override
	protected Grid.Region[] getRegions() {
		// Null when the contradiction showed in a cell, since then region is null and there is no
		// region to mark.
		return region == null ? null : new Grid.Region[] {region};
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		// The small clue shows no region, only the selected cell.
		return hintType == HintType.SMALL_CLUE ? null : getRegions();
	}

	@Override
	protected Cell[] getSelectedCells() {
		return new Cell[] {cell};
	}

	@Override
	public Collection<Potential> getRuleParents(Grid afterCurrentMove, Grid afterParentMove) {
		// The only parent is the assumption itself (the value switched on in the cell); both grids
		// are ignored.
		return Collections.singletonList(new Potential(cell, value, true));
	}

	@Override
	public String getHintHtml(HintType hintType) {
		return HtmlLoader.loadHtml(HintResource.FORCING_CHAIN.hint(hintType), cell, value, contradiction);
	}

	@Override
	public String toString() {
		return getName() + ": " + cell + " cannot be " + value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ForcingChainHint)) return false;
		ForcingChainHint other = (ForcingChainHint) o;
		// Region and contradiction text are ignored, so two chains removing the same value from
		// the same cell count as one hint.
		return cell.equals(other.cell) && value == other.value;
	}

	@Override
	public int hashCode() {
		return cell.hashCode() * 10 + value;
	}
}
