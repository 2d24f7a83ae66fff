/*
 * Describes one bivalue universal grave hint and adds the values and subset cells of its type to
 * what UniquenessHint keeps. The difficulty comes from the resource, which fixes the type. The
 * HTML, toString and equality use the selected cells, values, optional region and subset cells
 * together.
 */
package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.Objects;

/**
 * A bivalue universal grave hint: the BUG cells and the values the type uses (the extra values for
 * types 1 and 2, the subset's values for type 3, the value only in the two BUG cells for type 4),
 * with the region and subset cells of types 3 and 4.
 */
public class BivalueUniversalGraveHint extends UniquenessHint {

	private static final long serialVersionUID = 1583264017935842671L;

	private final BitSet values;
	/**
	 * This is an empty array for types without subset cells, so the length check in toString can
	 * be relied on.
	 */
	private final Cell[] subsetCells;

	public BivalueUniversalGraveHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials, HintResource resource,
			Cell[] bugCells, BitSet values, Grid.Region region, Cell[] subsetCells) {
		super(rule, removablePotentials, resource, bugCells, region);
		this.values = values;
		this.subsetCells = subsetCells;
	}

	@Override
	public double getDifficulty() {
		// The index is the resource's offset from BUG_1 in enum order: BUG_1 gives 5.6, and each
		// following constant adds 0.1, up to 5.9 for the fourth.
		return new double[]{5.6, 5.7, 5.8, 5.9}[resource.ordinal() - HintResource.BUG_1.ordinal()];
	}

	@Override
	public String getHintHtml(HintType hintType) {
		String cells = Arrays.toString(selectedCells), valueList = valueList(values);
		String regionName = regionName(), subset = Arrays.toString(subsetCells);
		String removable = getRemovablePotentials().keySet().toString();
		return HtmlLoader.loadHtml(resource.hint(hintType), getName(),
				resource.toString(cells, valueList, regionName, subset, removable),
				cells, valueList, regionName, subset, removable);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BivalueUniversalGraveHint)) return false;
		BivalueUniversalGraveHint other = (BivalueUniversalGraveHint) o;
		// Objects.equals handles the null region of types 1 and 2.
		return resource == other.resource && Arrays.equals(selectedCells, other.selectedCells) && values.equals(other.values)
				&& Objects.equals(region, other.region) && Arrays.equals(subsetCells, other.subsetCells);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resource, Arrays.hashCode(selectedCells), values, region, Arrays.hashCode(subsetCells));
	}

	@Override
	public String toString() {
		// For the constant BUG_1, name() is "BUG_1" and substring(4) leaves "1", the type digit.
		return "BUG type " + resource.name().substring(4) + ": " + Arrays.toString(selectedCells) + " "
				+ valueList(values) + (region == null ? "" : " in " + regionName())
				+ (subsetCells.length == 0 ? "" : " with " + Arrays.toString(subsetCells));
	}
}
