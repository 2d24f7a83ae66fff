package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;

public final class Helper {
    
    /**
     * For each of the 81 cells (index y * 9 + x), its 20 peers: 8 in the row, 8 in the column, and
     * the 4 block cells that share neither.
     */
    private static final int[][] mapping = new int[9 * 9][20];

    static {
        // build the 9x9 -> 20 fields mapping
        for (int xy = 0; xy < 9 * 9; xy++) {
            int startRow = xy / 9 * 9; // row start in grid range: 0, 9, 18, 27, 36, 45, 54, 63, 72
            int startCol = xy % 9;     // col start in grid range: 0, 1,  2,  3,  4,  5,  6,  7,  8
            // Example: xy = 40 (row 4, col 4) gives (4 / 3) * 27 + (4 / 3) * 3 = 30, the top-left
            // cell of the middle block.
            int startBlock = (xy / 9 / 3) * 27 + (startCol / 3) * 3; // block start in grid range: 0,  3,  6, 27, 30, 33, 54, 57, 60

            int i = 0;
            // rowPos walks along the row in steps of 1 and colPos walks down the column in steps of 9, so
            // one loop fills 16 entries with the cell itself skipped.
            for (int j = 0, rowPos = startRow, colPos = startCol; j < 9; j++, rowPos++, colPos += 9) {
                // row
                if (rowPos != xy)
                    mapping[xy][i++] = rowPos; 

                // col
                if (colPos != xy)
                    mapping[xy][i++] = colPos;
            }
            // the block cells relative to the block start: 0, 1, 2 / 9, 10, 11 / 18, 19, 20
            if (processBlock(startBlock, xy, i)) i++;
            if (processBlock(startBlock + 1, xy, i)) i++;
            if (processBlock(startBlock + 2, xy, i)) i++;
            if (processBlock(startBlock + 9, xy, i)) i++;
            if (processBlock(startBlock + 10, xy, i)) i++;
            if (processBlock(startBlock + 11, xy, i)) i++;
            if (processBlock(startBlock + 18, xy, i)) i++;
            if (processBlock(startBlock + 19, xy, i)) i++;
            if (processBlock(startBlock + 20, xy, i)) i++;
        }
    }
    
    /**
     * Writes pos only if it shares neither row nor column with xy, so no peer is listed twice; the
     * caller advances i only on true.
     */
    private static boolean processBlock(int pos, int xy, int i) {
        int row = pos / 9;
        int col = pos % 9;
        if (xy / 9 != row && xy % 9 != col) {  // not already added as part of the row / col
            mapping[xy][i] = pos;
            return true;
        }
        return false;
    }
    
    /**
     * Removes value from the notes of every peer that has it and returns their y * 9 + x indices
     * for undo. With recursive set, a peer left with one note has that digit (bit index + 1)
     * removed from its own peers too.
     */
    public static byte[] removePencilMarks(SudokuGrid grid, int x, int y, int value, boolean recursive) {
        // collect the adjacent cells that have the value as pencil mark
        Cell[] adjacentCells = new Cell[20];
        int index = 0;
        for (int xy : mapping[x + y * 9]) {
            int coordX = xy % 9;
            int coordY = xy / 9;
            Cell cell = grid.getCell(coordX, coordY);
            if (cell.isNoteSet(value)) {
                adjacentCells[index++] = cell;
            }
        }

        // 2a. modify the adjacent cells: remove the current value from the pencil marks
        // 2b. for every single item that remains in the pencil marks keep going recursively (depends on the recursive parameter)
        // 3. maintain the coordinates of every single cell that we changed (used for undo)
        byte[] undoInfo = new byte[index];
        int i = 0;
        for (Cell cell : adjacentCells) {
            // Cells were collected from the front, so the first null ends the list.
            if (cell == null) break;
            // Index is at most 80, so it fits in a byte.
            undoInfo[i++] = (byte)(cell.getY() * 9 + cell.getX());
            BitSet notes = cell.removeNote(value);
            if (recursive && notes.cardinality() == 1)
                Helper.removePencilMarks(grid, cell.getX(), cell.getY(), notes.nextSetBit(0) + 1, recursive);
        }

        return undoInfo;
    }

    /**
     * Sets valuePM again on each listed cell; a null list does nothing.
     */
    public static void restorePencilMarks(SudokuGrid grid, byte[] cellsToUpdate, int valuePM) {
        // if cellsToUpdate == null then no cells where affected and therefore no undo necessary
        // for every cell in our undo info reset the pencil mark
        if (cellsToUpdate != null) {
            for (byte xy : cellsToUpdate) {
                int x = xy % 9;
                int y = xy / 9;
                grid.getCell(x, y).setNote(valuePM);
            }
        }
    }
    
}
