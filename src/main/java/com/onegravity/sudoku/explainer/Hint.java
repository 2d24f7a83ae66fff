package com.onegravity.sudoku.explainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public abstract class Hint implements Serializable {

	private static final long serialVersionUID = 3490871534281467404L;

	/**
	 * Stays 0 until setSortKey is called, so unsorted hints all share the prefix "00000000".
	 */
	private long sortKey = 0;

	public abstract HintProducer getHintProducer();

	/**
	 * Return the regions involved in the current step.
	 */
	protected abstract Grid.Region[] getRegions();

	/**
	 * Get the regions involved in the given move. Regions are used to 
	 * visualize a hint in the GridView.
	 */
	public abstract Grid.Region[] getRegions(HintType hintType);

	/**
	 * Get the cell involved in the current step.
	 * Returns null by default; overridden where a cell is involved.
	 */
	protected Cell getCell() {
		return null;
	}

	/**
	 * Get the cell being involved in the current step.
	 * In most cases the cell is outlined, colored and contains an image
	 * if visualized as part of a hint in the GridView instance.
	 * Returns null by default; overridden where a cell is involved.
	 */
	public Cell getCell(HintType hintType) {
		return null;
	}

	/**
	 * Return the value involved in the current step.
	 * Returns 0 by default; overridden where a value is involved.
	 */
	public int getValue() {
		return 0;
	}

	/**
	 * Returns the selected cells
	 * This implementation calls <code>getSelectedCells()</code> and might
	 * be overridden if this different handling is needed per HintType
	 */
	public Collection<Cell> getSelectedCells(HintType hintType) {
		Cell[] cells = getSelectedCells();
		// A null array becomes an empty list so callers need no null check. Arrays.asList gives a
		// fixed-size view, so add and remove throw.
		return cells == null ? Collections.<Cell>emptyList() : Arrays.asList(cells);
	}

	/**
	 * This method is used as a default implementation for 
	 * <code>getSelectedCells(HintType)</code>
	 * @return The array of selected cells. Null if no cells are selected.
	 */
	protected Cell[] getSelectedCells() {
		return null;
	}

	/**
	 * Return the cells and their positions for the given hint type to highlight/visualize
	 */
	public Map<Cell, BitSet> getSelectedPotentials(HintType hintType) {
		return Collections.emptyMap();
	}

	/**
	 * Return the alternate cells/potentials and their positions for the given hint type to highlight/visualize
	 * We override this method where applicable
	 */
	public Map<Cell, BitSet> getSecondarySelectedPotentials(HintType hintType) {
		return Collections.emptyMap();
	}

	/**
	 * Return the HTML of this hint for the given hint type
	 */
	public abstract String getHintHtml(final HintType hintType);	

	/**
	 * How many steps does this hint require
	 */
	public int getNrOfSteps() {
		// The default matches the three HintType values, one step per value.
		return 3;
	}

	/** Apply this hint to the Sudoku grid */
	public abstract void apply();

	public String sortKey() {
		// Zero-padding makes string order follow numeric order, e.g. 42 gives "00000042", which
		// sorts before "00000100". Equal keys fall back to toString(). Keys wider than eight
		// digits or negative keys break this ordering.
		return String.format("%08d", sortKey) + toString();
	}
	
	public void setSortKey(long sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Human readable String representation of this object
	 */
	@Override
	public abstract String toString();
}
