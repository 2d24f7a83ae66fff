package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHint;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.Rule;

import java.util.BitSet;
import java.util.Map;

/**
 * What the unique rectangle and BUG hints share: the rule's resource, the cells the hint is about
 * and the region the type uses (null if none).
 */
abstract class UniquenessHint extends IndirectHint implements Rule {

	private static final long serialVersionUID = 4419872360128437615L;

	final HintResource resource;
	final Cell[] selectedCells;
	final Grid.Region region;

	UniquenessHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials, HintResource resource,
			Cell[] selectedCells, Grid.Region region) {
		super(rule, removablePotentials);
		this.resource = resource;
		this.selectedCells = selectedCells;
		this.region = region;
	}

	@Override
	public String getName() {
		return resource.getName();
	}

	@Override
	protected Cell[] getSelectedCells() {
		return selectedCells;
	}

	@Override
	protected Grid.Region[] getRegions() {
		return region == null ? new Grid.Region[0] : new Grid.Region[]{region};
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		return getRegions();
	}

	/** The region's name, empty if none */
	String regionName() {
		return region == null ? "" : region.toFullString();
	}

	/** The values as "1, 2" */
	static String valueList(BitSet values) {
		String result = values.toString();
		return result.substring(1, result.length() - 1);
	}
}
