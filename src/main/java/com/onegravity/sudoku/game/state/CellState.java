/*
 * Snapshots a cell's position, value and Cell.Type, refreshed from a Cell through update and saved
 * to or restored from a Bundle under keys prefixed with the class's simple name. update returns
 * the same instance, so callers can refresh one object in place.
 */
package com.onegravity.sudoku.game.state;

import android.os.Bundle;

import com.onegravity.sudoku.solver.model.Cell;

public class CellState {

	private int x;
	private int y;
	private int value;
	private Cell.Type type;

	//////////////////////////////////////////////////////////////////////////////////////
	// constructors
	
	CellState(Cell cell) {
		update(cell);
	}

	CellState update(Cell cell) {
		x = cell.getX();
		y = cell.getY();
		value = cell.getValue();
		type = cell.getType();
		return this;
	}

	CellState(Bundle inState) {
		String prefix = getClass().getSimpleName() + "_";
		x = inState.getInt(prefix + "x");
		y = inState.getInt(prefix + "y");
		value = inState.getInt(prefix + "value");
		String typeString = inState.getString(prefix + "type");
		// A missing type key restores as null, while a stored name that matches no Cell.Type
		// constant makes valueOf throw IllegalArgumentException.
		type = typeString == null ? null : Cell.Type.valueOf(typeString);
	}

	public void onSaveInstanceState(Bundle outState) {
		String prefix = getClass().getSimpleName() + "_";
		outState.putInt(prefix + "x", x);
		outState.putInt(prefix + "y", y);
		outState.putInt(prefix + "value", value);
		// type must be non-null when saving, because name() is called on it.
		outState.putString(prefix + "type", type.name());
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// getters

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	
	public int getValue() {
		return value;
	}

	public Cell.Type getType() {
		return type;
	}

}
