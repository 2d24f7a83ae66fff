/*
 * Carries one elimination found by a rule: the regions involved, the cells the values are locked
 * into, those values, and the potentials to remove, which IndirectHint.apply clears. getHintHtml
 * fills the HintResource template with names built from these fields. toString builds a key from
 * the resource, cells, values and regions, and both equals and hashCode use it, so two hints with
 * the same description are equal even when their removals differ.
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.CheckHint;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHint;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.BitSet;
import java.util.Map;

/**
 * A hint that removes potential values because some values are locked into some cells of a
 * region (locked candidates, naked and hidden subsets).
 * The HTML gets {0} name, {1} regions, {2} cells, {3} values, {4} the removed potentials.
 */
public class EliminationHint extends IndirectHint implements Rule {

	private static final long serialVersionUID = -7430981265340981723L;

	private final HintResource resource;

	private final double difficulty;

	private final Grid.Region[] regions;

	private final Cell[] cells;

	private final BitSet values;

	public EliminationHint(IndirectHintProducer rule, HintResource resource, double difficulty, Grid.Region[] regions,
			Cell[] cells, BitSet values, Map<Cell, BitSet> removablePotentials) {
		super(rule, removablePotentials);
		this.resource = resource;
		this.difficulty = difficulty;
		this.regions = regions;
		this.cells = cells;
		this.values = values;
	}

	@Override
	protected Grid.Region[] getRegions() {
		return regions;
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		return regions;
	}

	@Override
	protected Cell[] getSelectedCells() {
		return cells;
	}

	@Override
	public double getDifficulty() {
		return difficulty;
	}

	@Override
	public String getName() {
		return resource.getName();
	}

	@Override
	public String getHintHtml(HintType hintType) {
		StringBuilder removals = new StringBuilder();
		for (Map.Entry<Cell, BitSet> entry : getRemovablePotentials().entrySet()) {
			if (removals.length() > 0) removals.append("; ");
			removals.append(entry.getKey()).append(": ").append(CheckHint.digits(entry.getValue()));
		}
		// The argument order must match the template placeholders {0} to {4}: values come out as
		// "1,2", and removals come out as "R1C1: 3; R2C2: 3" in RC notation.
		return HtmlLoader.loadHtml(resource.hint(hintType), getName(), regionNames(), cellNames(), CheckHint.digits(values), removals);
	}

	private String regionNames() {
		StringBuilder sb = new StringBuilder();
		for (Grid.Region region : regions) {
			// Regions are joined as, for example, "block 1 and row 1", in the order the rule
			// passed them.
			if (sb.length() > 0) sb.append(" and ");
			sb.append(region.toFullString());
		}
		return sb.toString();
	}

	private String cellNames() {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : cells) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(cell);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Only hints of the exact same class compare equal; each call rebuilds both description
		// strings.
		return o != null && o.getClass() == getClass() && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// For example, "POINTING: R1C1, R1C2: 5 in block 1 and row 1" in RC notation.
		return resource.name() + ": " + cellNames() + ": " + CheckHint.digits(values) + " in " + regionNames();
	}
}
