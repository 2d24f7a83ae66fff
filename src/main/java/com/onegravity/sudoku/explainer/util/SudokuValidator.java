package com.onegravity.sudoku.explainer.util;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;

import java.io.Serializable;
import java.util.BitSet;

public class SudokuValidator implements Serializable {

	private static final long serialVersionUID = 8648431148361845770L;

	/**
	 * Each of the 81 cells gets 20 peers: 8 in its row, 8 in its column and 4 more in its block.
	 */
	private static final int[][] mapping;

	static {
		// mapping table
		// for each cell we save the cell positions on the Sudoku 
		// (row, column, block) without the cell itself
		mapping = new int[9 * 9][20];
		for (int pos = 0; pos < 9 * 9; ++pos) {
			// row is the index of the row's first cell and block that of the block's top-left
			// cell. For pos 40 this gives row=36, col=4, block=30.
			final int row = pos / 9 * 9;
			final int col = pos % 9;
			final int block = pos / 9 / 3 * 3 * 9 + (pos % 9) / 3 * 3;
			
			int i = 0;
			// r steps along the row and c down the column. pos lies on both and is skipped, which
			// fills indices 0-15.
			for (int j = 0, r = row, c = col; j < 9; ++j, ++r, c += 9) {
				if (r != pos) mapping[pos][i++] = r;
				if (c != pos) mapping[pos][i++] = c;
			}
			// block cells that are neither in the same row nor in the same column
			if (blockDifferent(block    , pos, i)) i++;
			if (blockDifferent(block + 1, pos, i)) i++;
			if (blockDifferent(block + 2, pos, i)) i++;
			if (blockDifferent(block + 9, pos, i)) i++;
			if (blockDifferent(block +10, pos, i)) i++;
			if (blockDifferent(block +11, pos, i)) i++;
			if (blockDifferent(block +18, pos, i)) i++;
			if (blockDifferent(block +19, pos, i)) i++;
			if (blockDifferent(block +20, pos, i)) i++;
		}
	}
	
	/**
	 * Stores the block cell in the mapping table of this position at index counter,
	 * if it's neither in the same row nor in the same column as the position.
	 */
	private static boolean blockDifferent(int block, int pos, int counter) {
		if (pos / 9 != block / 9 && pos % 9 != block % 9) {
			mapping[pos][counter] = block;
			return true;
		} else {
			return false;
		}
	}

	// the cell values
	private byte[] values = new byte[9 * 9];

	public static SudokuValidator newInstance(Grid grid) {
		SudokuValidator sv = new SudokuValidator();
		for (int sy = 0; sy < 9; ++sy) {
			for (int sx = 0; sx < 9; ++sx) {
				Cell cell = grid.getCell(sx, sy);
				if (!cell.isEmpty()) {
					sv.setValue(sx, sy, cell.getValue());
				}
			}
		}
		return sv;
	}
	
	// for each cell we store which candidates are eliminated (true = eliminated)
	private boolean[][] candidates;

	public SudokuValidator() {
		candidates = new boolean[9 * 9][9];
	}

	// set the value in the mapping table and in the table to validate the candidates
	public void setValue(int x, int y, int val) {
		// x and y are 0-8 and val is 1-9. Eliminations are only ever added here; only reset()
		// clears them.
		int pos = y * 9 + x;
		// set this value
		values[pos] = (byte) val;
		// eliminate all candidates of this cell
		for (int i = 0; i < 9; i++) {
			candidates[pos][i] = true;
		}
		// eliminate val from all cells in the same row, column and block
		for (int p : mapping[pos]) {
			candidates[p][val - 1] = true;
		}
	}

	/**
	 * True while val is not eliminated for this cell. A cell that was given a value returns false
	 * for every val.
	 */
	public boolean checkValue(int x, int y, int val) {
		int pos = y * 9 + x;
		return !candidates[pos][val - 1];
	}

	public BitSet getCandidates(int x, int y, boolean one2Nine) {
		BitSet result = new BitSet();
		int pos = y * 9 + x;
		// Bit indices are 1-9 when one2Nine is set, otherwise 0-8.
		int nr = one2Nine ? 1 : 0;
		for (boolean v : candidates[pos]) {
			if (!v) {
				result.set(nr);
			}
			++nr;
		}
		return result;
	}

	public int getNrOfCandidates(int x, int y) {
		int pos = y * 9 + x;
		int result = 0;
		for (boolean v : candidates[pos]) {
			if (!v) {
				++result;
			}
		}
		return result;
	}

	public int getUniqueCandidate(int x, int y) {
		int pos = y * 9 + x;
		// Returns the lowest remaining candidate, or -1 when none is left.
		for (int i = 0; i < 9; ++i) {
			if (!candidates[pos][i]) {
				return i + 1;
			}
		}
		return -1;
	}

	/** resets all cell values and removes all set constraints */
	public void reset() {
		values = new byte[9 * 9];
		candidates = new boolean[9 * 9][9];
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		for (int y = 0; y < 9; ++y) {
			for (int x = 0; x < 9; ++x) {
				int pos = y * 9 + x;
				int v = values[pos];
				// Cells never given a value hold 0 and print as '.'.
				sb.append((v >= 1 && v <= 9) ? "" + v : ".");
			}
			sb.append('\n');
		}
		
		return sb.toString();
	}
}
