package com.onegravity.sudoku.explainer.util;

import java.util.BitSet;

/**
 * This class searches for common tuples in a collection of cells.
 * 
 */
public class CommonTuples {

	/*
	 * Does an OR over all BitSets and checks whether the resulting "tuple" has exactly "degree" bits set.
	 * Unlike searchCommonTuple() this light version only rejects cells without any candidate.
	 */
	public static BitSet searchCommonTupleLight(BitSet[] candidates, int degree) {
		// Returns null as soon as any cell has no candidates. An empty array gives an empty set,
		// which is returned only for degree 0.
		BitSet result = new BitSet(9);
		for (BitSet active : candidates) {
			result.or(active);
			if (active.cardinality() == 0) {
				return null;
			}
		}

		if (result.cardinality() == degree) {
			return result;
		}
		return null;
	}

	/*
	 * Rejects the cells if one of them has no or only one candidate, otherwise does an OR over all
	 * BitSets and checks whether the resulting "tuple" has exactly "degree" bits set.
	 */
	public static BitSet searchCommonTuple(BitSet[] candidates, int degree) {
		BitSet result = new BitSet(9);
		for (BitSet candidate : candidates) {
			// A cell with one candidate rejects the whole group. For degree 2, {2,5},{5} fails
			// here but passes the light version.
			if (candidate.cardinality() <= 1) {
				return null;
			}
			result.or(candidate);
		}

		if (result.cardinality() == degree) {
			return result;
		}
		return null;
	}
}
