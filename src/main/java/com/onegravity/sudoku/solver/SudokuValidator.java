/*
 * Tests whether a digit may go into a 9x9 cell without repeating in its row, column or 3x3 box. A
 * static table lists each cell's 20 peers, setValue records digits in a per-instance grid,
 * checkValue scans one cell's peers, and reset zeroes the grid.
 */
package com.onegravity.sudoku.solver;

public class SudokuValidator {

    // a mapping between a variable x and its neighbors: x => (n1, n2, ..., n20)
    private static final int[][] mapping;
    static {
        mapping = new int[9 * 9][20];
        for (int pos = 0; pos < 9 * 9; pos++) {
            int row = (pos / 9) * 9;
            int column = pos % 9;
            // Top-left index of the cell's box; for pos 40 (row 4, column 4): row=36, column=4,
            // block=27+3=30.
            int block = (pos / 9 / 3) * 27 + (column / 3) * 3;

            int nr = 0;
            // r walks the row in steps of 1, c the column in steps of 9; skipping pos itself
            // leaves 16 peers.
            for (int i = 0, r = row, c = column; i < 9; i++, r++, c += 9) {
                if (r != pos) {
                    mapping[pos][nr++] = r;
                }
                if (c != pos) {
                    mapping[pos][nr++] = c;
                }
            }
            if (processBlock(block, pos, nr)) { nr++; }
            if (processBlock(block + 1, pos, nr)) { nr++; }
            if (processBlock(block + 2, pos, nr)) { nr++; }
            if (processBlock(block + 9, pos, nr)) { nr++; }
            if (processBlock(block + 10, pos, nr)) { nr++; }
            if (processBlock(block + 11, pos, nr)) { nr++; }
            if (processBlock(block + 18, pos, nr)) { nr++; }
            if (processBlock(block + 19, pos, nr)) { nr++; }
            if (processBlock(block + 20, pos, nr)) { nr++; }
        }
    }

    private static boolean processBlock(int block, int pos, int nr) {
        // Only box cells outside pos's row and column are added, since the loop already holds the
        // rest; for pos 40 these are 30, 32, 48 and 50, filling slots 16 to 19.
        if (pos / 9 != block / 9 && pos % 9 != block % 9) {
            mapping[pos][nr] = block;
            return true;
        } else {
            return false;
        }
    }

    private int[] values;

    public SudokuValidator() {
        values = new int[9 * 9];
    }


    public boolean checkValue(int x, int y, int value) {
        // x is the column and y the row; a cell is not among its own peers, so its own value never
        // blocks it.
        int pos = (y * 9) + x;
        for (int m : mapping[pos]) {
            if (values[m] == value) {
                return false;
            }
        }
        return true;
    }

    public void setValue(int x, int y, int value) {
        int pos = (y * 9) + x;
        values[pos] = value;
    }

    public void reset(){
        int len = values.length;
        for (int i = 0; i < len; i++) {
            values[i]=0;
        }
    }
}
