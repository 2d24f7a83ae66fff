package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.explainer.rules.chaining.Potential;

import java.io.Serializable;
import java.util.Collection;

/**
 * Implemented by hints that can trace a chaining Potential back to the Potential(s) it was deduced
 * from.
 */
public interface HasParentPotentialHint extends Serializable {
	
	/**
	 * Return the Potential(s) that was/were the parent(s) of this Potential.
	 * If grids are provided, the implementation may actually check the status of the cell(s) 
	 * to find out, which of the parents leads to this Potential.
	 * @param afterCurrentMove the grid right after the current move was made
	 * @param afterParentMove the grid right after the parent move was made
	 * @return the Potential(s) that was/were the parent(s) of this Potential
	 */
	Collection<Potential> getRuleParents(Grid afterCurrentMove, Grid afterParentMove);
	
}
