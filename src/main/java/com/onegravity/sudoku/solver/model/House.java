package com.onegravity.sudoku.solver.model;

import java.util.BitSet;

/**
 * Represents a house in a sudoku puzzle
 */
public class House implements Cloneable {

    private Cell[] cells;

    /**
     * Blocks the no-argument constructor, even when called through reflection.
     */
    @SuppressWarnings("unused")
    private House() {
        throw new AssertionError();
    }

    /**
     * Constructor to create an empty house
     * 
     * @param nrOfCells - the number of cells in a house
     * @throws IllegalArgumentException
     */
    public House(int nrOfCells) {
        // A house needs at least one cell.
        if (nrOfCells < 1) {
            throw new IllegalArgumentException();
        }
        this.cells = new Cell[nrOfCells];
    }

    @Override
    public House clone() {
        // Uses Cell.clone(), so notes are not copied. Every slot must hold a cell before cloning.
        House clone = new House(cells.length);
        for (int i = 0; i < cells.length; i++) {
            clone.cells[i] = cells[i].clone();
        }
        return clone;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Compares cells position by position, so order matters.
        if (obj instanceof House) {
            House house = (House) obj;
            int counter = 0;
            for (Cell cell : house.cells) {
                if (!cell.equals(cells[counter++])) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public int getSize() {
        return cells.length;
    }

    public Cell getCell(int pos) {
        return cells[pos];
    }

    public boolean contains(Cell cell) {
        for (Cell houseCell : cells) {
            // Uses equals, not identity: a cell with the same position, type, candidates and notes
            // matches.
            if (houseCell.equals(cell)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFull() {
        for (Cell cell : cells) {
            if (cell.isEmpty()) {
                return false;
            }
        }
        return true;
    }


    // --------------------------------------------------------------------------------------------


    /**
     * Set a cell at a specific position.
     * @param pos the position in the house
     * @param cell this instance is set in the House
     */
    void setCell(int pos, Cell cell) {
        cells[pos] = cell;
    }

    /**
     * Check that every cell has candidates and that no value occurs twice
     * among the non-empty cells
     */
    boolean isValid() {
        // Values 1..size are used as bit indexes; BitSet grows as needed. A cell without
        // candidates makes the house invalid.
        BitSet found = new BitSet(cells.length);
        for (Cell cell : cells) {
            int value = cell.getValue();
            boolean isEmpty = cell.isEmpty();
            if (!cell.hasCandidates() || (!isEmpty && found.get(value))) {
                return false;
            } else if (!isEmpty) {
                // set this value (flag it as already found) if the cell is not empty
                found.set(value);
            }
        }
        return true;
    }

    /**
     * Skips theCell by identity. Empty cells return -1 and never match a set value.
     */
    boolean isCellValid(Cell theCell) {
        if (!theCell.isEmpty()) {
            int theValue = theCell.getValue();
            for (Cell cell : cells) {
                if (cell != theCell) {
                    int value = cell.getValue();
                    if (value == theValue) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
