/*
 * Wraps a DirectHint for one cell and one value. It selects that cell, marks the value as the
 * cell's only highlighted potential, and adds the resource name and difficulty that the Rule
 * interface reports.
 */
package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.DirectHint;
import com.onegravity.sudoku.explainer.DirectHintProducer;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;

/**
 * A single (full house, hidden single, naked single): the value of one cell.
 * The HTML gets {0} name, {1} cell, {2} value, {3} region (empty for a naked single).
 */
public class SingleHint extends DirectHint implements Rule {

	private static final long serialVersionUID = 2983745109237465102L;

	private final HintResource resource;

	private final double difficulty;

	public SingleHint(DirectHintProducer rule, HintResource resource, double difficulty, Grid.Region region, Cell cell, int value) {
		// The cell list is a mutable ArrayList holding only the cell, and the potentials map holds
		// the cell with just the placed value.
		super(rule, region, cell, value, new ArrayList<>(Collections.singletonList(cell)), potential(cell, value));
		this.resource = resource;
		this.difficulty = difficulty;
	}

	/**
	 * For cell R3C4 and value 7, this gives {R3C4: {7}}.
	 */
	private static HashMap<Cell, BitSet> potential(Cell cell, int value) {
		BitSet bits = new BitSet(10);
		bits.set(value);
		HashMap<Cell, BitSet> result = new HashMap<>();
		result.put(cell, bits);
		return result;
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
		Grid.Region region = getRegions()[0];
		// A null region, as NakedSingle passes, is shown as an empty string instead of a region
		// name.
		return HtmlLoader.loadHtml(resource.hint(hintType), getName(), getCell(), getValue(), region == null ? "" : region.toFullString());
	}

	@Override
	public String toString() {
		// The enum name comes first, for example "HIDDEN_SINGLE: ", followed by DirectHint's own
		// text.
		return resource.name() + ": " + super.toString();
	}
}
