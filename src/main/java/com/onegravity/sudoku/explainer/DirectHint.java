/*
 * Base for hints that settle one cell to one value within one region, holding the producing rule,
 * the cell, the value and the cells and potentials to highlight as given to the constructor. Every
 * HintType step sees the same region, cell and selections, and apply writes the value through
 * setValueAndCancel.
 */
package com.onegravity.sudoku.explainer;

import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

public abstract class DirectHint extends Hint {

	private static final long serialVersionUID = 8771684843294700616L;

	private DirectHintProducer rule;

	private Grid.Region region;

	private Cell cell;

	private int value;

	private Collection<Cell> selectedCells;

	private Map<Cell, BitSet> selectedPotentials;

	public DirectHint(
			final DirectHintProducer rule, 
			final Grid.Region region, 
			final Cell cell, 
			final int value, 
			final Collection<Cell> selectedCells,
			final Map<Cell, BitSet> selectedPotentials) {
		super();
		this.rule = rule;
		this.region = region;
		this.cell = cell;
		this.value = value;
		this.selectedCells = selectedCells;
		this.selectedPotentials = selectedPotentials;
	}

	@Override
	public DirectHintProducer getHintProducer() {
		return rule;
	}

	@Override
	protected Grid.Region[] getRegions() {
		// Always a one-element array, even when region is null.
		return new Grid.Region[]{region};
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		return getRegions();
	}

	@Override
	public Collection<Cell> getSelectedCells(HintType hintType) {
		return selectedCells;
	}
	
	@Override
	public Map<Cell, BitSet> getSelectedPotentials(HintType hintType) {
		return selectedPotentials;
	}

	@Override
	public Cell getCell() {
		return cell;
	}
	
	@Override
	public Cell getCell(HintType hintType) {
		return cell;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Set the cells digit 
	 */
	@Override
	public void apply() {
		cell.setValueAndCancel(value);
	}

	@Override
	public boolean equals(Object o) {
		// Region and selections are left out, so hints with the same cell, rule and value are
		// equal; DefaultHintsAccumulator relies on this to drop repeats.
		if (!(o instanceof DirectHint)) return false;
		DirectHint other = (DirectHint)o;
		return cell.equals(other.cell)
				&& rule.equals(other.rule)
				&& value == other.value;
	}

	@Override
	public int hashCode() {
		// XOR of exactly the fields equals compares, so equal hints always hash alike.
		return cell.hashCode() 
				^ rule.hashCode()
				^ value;
	}
	
	@Override
	public String toString() {
		// A null region yields only the ": " separator before the cell text.
		return (region == null ? "" : region.toFullString()) + ": " 
				+ cell.toString() + ": " + value;
	}
	
}
