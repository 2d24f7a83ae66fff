package com.onegravity.sudoku.explainer;

// TEMP skeleton, to be written (issues 3, 4)
public class Solver {
	public Solver(Grid grid, Grid solvedGrid) {
	}

	public void rebuildPotentialValues() {
	}

	public Hint bruteForceSolve() {
		return null;
	}

	public void getAllHints(HintsAccumulator accumulator) {
	}
}
