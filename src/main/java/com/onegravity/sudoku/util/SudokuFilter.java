/*
 * Holds the set of Sudoku states a list tab should show and converts it to and from a
 * ':'-separated preference string of state names. The states sit in a TreeSet, so they stay unique
 * and ordered by enum declaration order, which fixes both the stored string and the display name.
 */
package com.onegravity.sudoku.util;

import android.content.Context;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * This Filter class is used to filter Sudokus by their state i.e. not played, currently played
 * and solved. 
 */
public class SudokuFilter implements Serializable {

	/** for Serialization */
	private static final long serialVersionUID = -3933978936514220793L;

	private TreeSet<Sudoku.State> filterValues;
	
	public SudokuFilter(boolean allValues) {
		initFilter(allValues);
	}

	public SudokuFilter(Setting setting) {
		// init
		initFilter(false);
		// filter from preferences
		String filter = Preferences.getString(setting);
		// Each token must be an exact State name, or valueOf throws IllegalArgumentException; an
		// empty string gives an empty filter.
		StringTokenizer st = new StringTokenizer(filter, ":");
		while (st.hasMoreTokens()) {
			Sudoku.State state = Sudoku.State.valueOf(st.nextToken());
			addValue(state);
		}
	}

	public void write2Preferences(Setting setting) {
	    // write to preferences (not much of an overhead even when the filter was not changed)
		StringBuffer filter = new StringBuffer();
		for (Sudoku.State state : this.filterValues) {
			String sep = filter.length() == 0 ? "" : ":";
			filter.append(sep + state.name());
		}
		// Written without committing, so it persists only with the next committing Preferences
		// write.
		Preferences.putString(setting, filter.toString(), false);
	}
	
	private void initFilter(boolean allValues) {
		filterValues = new TreeSet<Sudoku.State>();
		if (allValues) {
			addValue(Sudoku.State.NOT_PLAYED);
			addValue(Sudoku.State.PLAYING);
			addValue(Sudoku.State.SOLVED);
		}
	}
	
	public void addValue(Sudoku.State state) {
		filterValues.add(state);
	}

	public void removeValue(Sudoku.State state) {
		filterValues.remove(state);
	}

	public boolean isEmpty() {
		return filterValues.isEmpty();
	}
	
	public boolean containsValue(Sudoku.State state) {
		return filterValues.contains(state);
	}

	public String getName(Context context) {
		// The label depends on set size: 3 gives the "all" string, 2 joins both names with ", "
		// with the earlier-declared state first, 1 gives that one name, and an empty set gives
		// "none".
		if (filterValues.size() == 3) {
			return context.getString(R.string.sudoku_state_all);
		}
		else if (filterValues.size() == 2) {
			return filterValues.first().getName(context) + ", " + filterValues.last().getName(context);
		}
		else if (filterValues.size() == 1) {
			return filterValues.first().getName(context);
		}
		else {
			return context.getString(R.string.sudoku_state_none);
		}
	}
}
