package com.onegravity.sudoku.generator;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A symmetry of the clue pattern: the positions of a cell's orbit are given or empty together.
 * Positions are y * 9 + x with x (column) and y (row) 0-8.
 */
public enum Symmetry {

	/**
	 * Mirrored along the diagonal from the top right to the bottom left corner.
	 */
	AntiDiagonal {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {8 - y, 8 - x}};
		}
	},
	/**
	 * Mirrored along both diagonals.
	 */
	BiDiagonal {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {y, x}, {8 - y, 8 - x}, {8 - x, 8 - y}};
		}
	},
	/**
	 * Mirrored along the middle row and the middle column.
	 */
	Orthogonal {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {8 - x, y}, {x, 8 - y}, {8 - x, 8 - y}};
		}
	},
	/**
	 * Unchanged by a half turn around the centre.
	 */
	Rotational180 {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {8 - x, 8 - y}};
		}
	},
	/**
	 * Unchanged by a quarter turn around the centre.
	 */
	Rotational90 {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {8 - y, x}, {8 - x, 8 - y}, {y, 8 - x}};
		}
	},
	/**
	 * All of the above: every turn and mirror image of the square.
	 */
	Full {
		@Override
		int[][] getImages(int x, int y) {
			return new int[][] {{x, y}, {8 - y, x}, {8 - x, 8 - y}, {y, 8 - x},
					{y, x}, {8 - y, 8 - x}, {8 - x, y}, {x, 8 - y}};
		}
	};

	abstract int[][] getImages(int x, int y);

	/**
	 * The orbit of a position: the positions (y * 9 + x) that must be given or removed together
	 * with it, the position itself included.
	 */
	public Set<Integer> getOrbit(int pos) {
		Set<Integer> result = new LinkedHashSet<Integer>();
		for (int[] p : getImages(pos % 9, pos / 9)) {
			result.add(p[1] * 9 + p[0]);
		}
		return result;
	}
}
