/*
 * Holds a cell's x and y, copied from a Cell and saved to or restored from a Bundle under keys
 * prefixed by the class's simple name. update changes the fields in place and returns this, so
 * State can keep reusing one instance per role.
 */
package com.onegravity.sudoku.game.state;

import android.os.Bundle;

import com.onegravity.sudoku.solver.model.Cell;

public class CellCoordinates {

	private int x;
	private int y;

	//////////////////////////////////////////////////////////////////////////////////////
	// constructors
	
	CellCoordinates(Cell cell) {
		update(cell);
	}

	CellCoordinates update(Cell cell) {
		x = cell.getX();
		y = cell.getY();
		return this;
	}

	CellCoordinates(Bundle inState) {
		// Keys must match those written by onSaveInstanceState, for example CellCoordinates_x; a
		// missing key reads back as 0 from getInt.
		String prefix = getClass().getSimpleName() + "_";
		x = inState.getInt(prefix + "x");
		y = inState.getInt(prefix + "y");
	}

	public void onSaveInstanceState(Bundle outState) {
		String prefix = getClass().getSimpleName() + "_";
		outState.putInt(prefix + "x", x);
		outState.putInt(prefix + "y", y);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// getters

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	
}
