package com.onegravity.sudoku.explainer;

import java.io.Serializable;

/**
 * The base interface for all hint producers i.e. all rule deducting a
 * change of the grid.
 */
public interface HintProducer extends Serializable {
	
	/**
	 * Retrieve all hints that are available using the supplied rule onto the Grid.
	 * @param grid the grid
	 * @param hintsAccumulator for storing the hints
	 * @throws InterruptedException if any thread has interrupted the current thread
	 */
	void getHints(final Grid grid, final HintsAccumulator hintsAccumulator) throws InterruptedException;

}
