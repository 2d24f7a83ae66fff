package com.onegravity.sudoku.explainer;

/**
 * A hint that tells the user about the state of the puzzle (an error, no solution, solved...)
 * instead of a step towards its solution.
 */
public abstract class WarningHint extends Hint {

	private static final long serialVersionUID = 7164829350294375518L;

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		return getRegions();
	}

	@Override
	protected Grid.Region[] getRegions() {
		return null;
	}
}
