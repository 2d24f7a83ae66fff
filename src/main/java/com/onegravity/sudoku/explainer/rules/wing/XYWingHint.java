/*
 * Holds one XY-Wing or XYZ-Wing elimination that XYWing found and hands it to the hint display.
 * The pivot is the hint's single cell, the pivot and both pincers are the selected cells, and the
 * hint has no regions. The text comes from an HTML resource chosen by isXYZ. Equality and hashing
 * use the kind, the value and the three cells, and leave the removable potentials out.
 */
package com.onegravity.sudoku.explainer.rules.wing;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHint;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.BitSet;
import java.util.Map;
import java.util.Objects;

/**
 * XY-Wing or XYZ-Wing: the pivot, the two pincers and the value z removed from the cells that
 * see them.
 */
public class XYWingHint extends IndirectHint implements Rule {

	private static final long serialVersionUID = -1760495023864431572L;

	private final boolean isXYZ;
	private final Cell pivot;
	private final Cell pincer1;
	private final Cell pincer2;
	private final int value;

	public XYWingHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials, boolean isXYZ,
			Cell pivot, Cell pincer1, Cell pincer2, int value) {
		super(rule, removablePotentials);
		this.isXYZ = isXYZ;
		this.pivot = pivot;
		this.pincer1 = pincer1;
		this.pincer2 = pincer2;
		this.value = value;
	}

	/**
	 * Derived from isXYZ on each call, so the name and the HTML always match the flag.
	 */
	private HintResource getResource() {
		return isXYZ ? HintResource.XYZWING : HintResource.XYWING;
	}

	@Override
	public double getDifficulty() {
		return isXYZ ? 4.4 : 4.2;
	}

	@Override
	public String getName() {
		return getResource().getName();
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public Cell getCell(HintType hintType) {
		// The pivot is returned for every hint type; the board fills it after the selected cells.
		return pivot;
	}

	@Override
	protected Cell[] getSelectedCells() {
		return new Cell[]{pivot, pincer1, pincer2};
	}

	@Override
	protected Grid.Region[] getRegions() {
		return new Grid.Region[0];
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		return getRegions();
	}

	@Override
	public String getHintHtml(HintType hintType) {
		// The key set's toString lists the cells in brackets, in the map's order; XYWing fills a
		// LinkedHashMap in grid scan order.
		String cells = getRemovablePotentials().keySet().toString();
		// The placeholders get, in order: {0} the name, {1} the resource's summary text, {2} to
		// {4} the pivot and pincers, {5} the value and {6} the cells.
		return HtmlLoader.loadHtml(getResource().hint(hintType), getName(),
				getResource().toString(pivot.toString(), pincer1.toString(), pincer2.toString(), value, cells),
				pivot, pincer1, pincer2, value, cells);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof XYWingHint)) return false;
		XYWingHint other = (XYWingHint) o;
		// Pincer order counts: the same wing with its pincers swapped is not equal. XYWing always
		// passes them in list order.
		return isXYZ == other.isXYZ && value == other.value && pivot.equals(other.pivot)
				&& pincer1.equals(other.pincer1) && pincer2.equals(other.pincer2);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal hints hash alike.
		return Objects.hash(isXYZ, pivot, pincer1, pincer2, value);
	}

	@Override
	public String toString() {
		return (isXYZ ? "XYZ-Wing: " : "XY-Wing: ") + pivot + ", " + pincer1 + ", " + pincer2 + ": " + value;
	}
}
