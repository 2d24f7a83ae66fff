package com.onegravity.sudoku.explainer.util;

import java.util.Random;

/**
 * Backtracking search on the 81 values of a grid (index y * 9 + x, 0 = empty), the cell with the
 * fewest candidates first, that counts solutions or fills a grid with one (random) solution.
 */
public class Solutions {

	private final int[] values;

	// used values per row, column and block as bits 1-9
	private final int[] rows = new int[9];
	private final int[] columns = new int[9];
	private final int[] blocks = new int[9];

	private final Random random;

	// two equal values in a row, column or block
	private boolean conflict;

	private Solutions(int[] values, Random random) {
		this.values = values;
		this.random = random;
		for (int pos = 0; pos < 81; pos++) {
			if (values[pos] != 0) {
				int bit = 1 << values[pos];
				conflict |= ((rows[pos / 9] | columns[pos % 9] | blocks[pos / 27 * 3 + pos % 9 / 3]) & bit) != 0;
				rows[pos / 9] |= bit;
				columns[pos % 9] |= bit;
				blocks[pos / 27 * 3 + pos % 9 / 3] |= bit;
			}
		}
	}

	/**
	 * The number of solutions of the values, counted up to limit. The values stay unchanged.
	 */
	public static int count(int[] values, int limit) {
		return new Solutions(values.clone(), null).search(limit);
	}

	/**
	 * Fill the empty cells with a solution, a random one if random is given; false if there is none.
	 */
	public static boolean fillRandomly(int[] values, Random random) {
		return new Solutions(values, random).search(1) == 1;
	}

	/**
	 * Solutions found up to limit. When limit is reached the values hold the last one found.
	 */
	private int search(int limit) {
		if (conflict) return 0;
		// the empty cell with the fewest candidates
		int best = -1;
		int bestCandidates = 0;
		int bestCount = 10;
		for (int pos = 0; pos < 81 && bestCount > 1; pos++) {
			if (values[pos] == 0) {
				int candidates = ~(rows[pos / 9] | columns[pos % 9] | blocks[pos / 27 * 3 + pos % 9 / 3]) & 0x3FE;
				int count = Integer.bitCount(candidates);
				if (count == 0) return 0;
				if (count < bestCount) {
					best = pos;
					bestCandidates = candidates;
					bestCount = count;
				}
			}
		}
		if (best == -1) return 1;

		int[] digits = new int[bestCount];
		for (int i = 0, value = 1; value <= 9; value++) {
			if ((bestCandidates & (1 << value)) != 0) digits[i++] = value;
		}
		if (random != null) {
			for (int i = digits.length - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int tmp = digits[i];
				digits[i] = digits[j];
				digits[j] = tmp;
			}
		}

		int row = best / 9, column = best % 9, block = best / 27 * 3 + best % 9 / 3;
		int found = 0;
		for (int value : digits) {
			int bit = 1 << value;
			values[best] = value;
			rows[row] |= bit;
			columns[column] |= bit;
			blocks[block] |= bit;
			found += search(limit - found);
			if (found >= limit) return found;
			values[best] = 0;
			rows[row] &= ~bit;
			columns[column] &= ~bit;
			blocks[block] &= ~bit;
		}
		return found;
	}
}
