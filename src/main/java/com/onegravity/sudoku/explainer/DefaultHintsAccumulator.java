/*
 * Collects hints in arrival order into a list, skipping any hint equal to one already stored, and
 * returns that same list.
 */
package com.onegravity.sudoku.explainer;

import java.util.ArrayList;
import java.util.List;

public class DefaultHintsAccumulator implements HintsAccumulator {
	
	private final List<Hint> hints = new ArrayList<>();
	
	@Override
	public void add(final Hint hint) throws InterruptedException {
		if (!hints.contains(hint)) {
			hints.add(hint);
		}
	}
	
	@Override
	public List<Hint> getHints() {
		return hints;
	}

}
