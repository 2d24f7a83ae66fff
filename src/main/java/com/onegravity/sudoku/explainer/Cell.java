package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.explainer.util.Settings;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A cell of the explainer's grid: a value (0 = empty) and the potential values (bits 1-9).
 * Equal cells have the same position.
 */
public class Cell implements Serializable {

	private static final long serialVersionUID = 6406293716120813586L;

	final Grid grid;
	final int x;
	final int y;
	int value;
	BitSet potentialValues = new BitSet(10);

	Cell(Grid grid, int x, int y) {
		this.grid = grid;
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value == 0;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Place the value and remove it from the potentials of every cell in the same row, column and
	 * block.
	 */
	public void setValueAndCancel(int value) {
		this.value = value;
		potentialValues.clear();
		for (Cell peer : getHouseCells()) {
			peer.removePotentialValue(value);
		}
	}

	public BitSet getPotentialValues() {
		return potentialValues;
	}

	public boolean hasPotentialValue(int value) {
		return potentialValues.get(value);
	}

	public void addPotentialValue(int potentialValue) {
		potentialValues.set(potentialValue);
	}

	public void removePotentialValue(int potentialValue) {
		potentialValues.clear(potentialValue);
	}

	public void removePotentialValues(BitSet potentialValues) {
		this.potentialValues.andNot(potentialValues);
	}

	public void clearPotentialValues() {
		potentialValues.clear();
	}

	/**
	 * The 20 other cells of this cell's row, column and block.
	 */
	public Cell[] getHouseCells() {
		Cell[] result = new Cell[20];
		int i = 0;
		for (int n = 0; n < 9; n++) {
			if (n != x) result[i++] = grid.getCell(n, y);
			if (n != y) result[i++] = grid.getCell(x, n);
		}
		int bx = x / 3 * 3, by = y / 3 * 3;
		for (int cy = by; cy < by + 3; cy++) {
			for (int cx = bx; cx < bx + 3; cx++) {
				if (cx != x && cy != y) result[i++] = grid.getCell(cx, cy);
			}
		}
		return result;
	}

	/**
	 * Do the two cells share a row, column or block?
	 */
	public boolean sees(Cell other) {
		return !equals(other) && (other.x == x || other.y == y || (other.x / 3 == x / 3 && other.y / 3 == y / 3));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Cell)) return false;
		Cell other = (Cell) o;
		return other.x == x && other.y == y;
	}

	@Override
	public int hashCode() {
		return y * 9 + x;
	}

	/**
	 * The cell's name, as R1C1 or as column letter and row number (Settings.isRCNotation).
	 */
	@Override
	public String toString() {
		return Settings.isRCNotation() ? "R" + (y + 1) + "C" + (x + 1) : "" + (char) ('A' + x) + (y + 1);
	}
}
