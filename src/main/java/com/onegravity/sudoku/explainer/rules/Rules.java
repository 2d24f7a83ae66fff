package com.onegravity.sudoku.explainer.rules;

import com.onegravity.sudoku.explainer.Grid;

/**
 * Shared by the rules of this package.
 */
class Rules {

	@SuppressWarnings("unchecked")
	static final Class<? extends Grid.Region>[] REGION_TYPES = new Class[] {Grid.Block.class, Grid.Row.class, Grid.Column.class};

	/**
	 * Steps idx (sorted indices below n) to the next combination; false after the last one.
	 */
	static boolean nextCombination(int[] idx, int n) {
		int k = idx.length, i = k - 1;
		while (i >= 0 && idx[i] == n - k + i) i--;
		if (i < 0) return false;
		idx[i]++;
		for (int j = i + 1; j < k; j++) idx[j] = idx[j - 1] + 1;
		return true;
	}

	static int[] firstCombination(int k) {
		int[] idx = new int[k];
		for (int i = 0; i < k; i++) idx[i] = i;
		return idx;
	}
}
