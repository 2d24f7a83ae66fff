/*
 * Holds one assumption about a cell and compares and hashes it by cell, value and on/off, so equal
 * assumptions match in hash-based collections.
 */
package com.onegravity.sudoku.explainer.rules.chaining;

import com.onegravity.sudoku.explainer.Cell;

import java.io.Serializable;

/**
 * An assumption about a cell: the value is in it (isOn) or it is not.
 */
public class Potential implements Serializable {

	private static final long serialVersionUID = -6174902837461938475L;

	public final Cell cell;
	public final int value;
	public final boolean isOn;

	public Potential(Cell cell, int value, boolean isOn) {
		this.cell = cell;
		this.value = value;
		this.isOn = isOn;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Potential)) return false;
		Potential other = (Potential) o;
		return cell.equals(other.cell) && value == other.value && isOn == other.isOn;
	}

	@Override
	public int hashCode() {
		// Off and on for the same cell and value hash one apart: cell hash 5 with value 3 gives
		// 106 off and 107 on.
		return (cell.hashCode() * 10 + value) * 2 + (isOn ? 1 : 0);
	}

	@Override
	public String toString() {
		return cell + (isOn ? " contains " : " does not contain ") + value;
	}
}
