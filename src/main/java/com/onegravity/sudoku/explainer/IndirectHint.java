package com.onegravity.sudoku.explainer;

import java.util.BitSet;
import java.util.Map;

/**
 * A hint that removes potential values from cells rather than placing a value.
 */
public abstract class IndirectHint extends Hint {

	private static final long serialVersionUID = -3826710367520913745L;

	private final IndirectHintProducer rule;

	private final Map<Cell, BitSet> removablePotentials;

	public IndirectHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials) {
		this.rule = rule;
		this.removablePotentials = removablePotentials;
	}

	@Override
	public IndirectHintProducer getHintProducer() {
		return rule;
	}

	/**
	 * The potential values (1-9) this hint removes, per cell.
	 */
	public Map<Cell, BitSet> getRemovablePotentials() {
		return removablePotentials;
	}

	@Override
	public Map<Cell, BitSet> getSelectedPotentials(HintType hintType) {
		return removablePotentials;
	}

	@Override
	public void apply() {
		for (Map.Entry<Cell, BitSet> entry : removablePotentials.entrySet()) {
			entry.getKey().removePotentialValues(entry.getValue());
		}
	}
}
