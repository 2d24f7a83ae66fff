/*
 * Recomputes the pencil marks of the whole grid as one undoable step. Execute works on a clone:
 * every cell starts with all marks, then each filled cell's value is removed from its 20 peers
 * through Helper.removePencilMarks, optionally cascading. The result is copied into the real grid,
 * and only cells whose marks change get their previous marks saved in newOldValues, which undo
 * writes back. Custom serialization stores those saved marks compactly while still reading the
 * older format that kept them in oldValues.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.BitSetIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

public class OperationComputeCandidates implements Operation {

    private static final long serialVersionUID = -1395357320414900763L;

    /**
     * Written after the default fields; readObject reads it and ignores it.
     */
    private static final long VERSION = 2;

    // older serialized operations stored the BitSets in this attribute
    // it's still read to stay backwards compatible
    // and dropped as soon as the operation is written again
    private BitSet[][] oldValues;

    /**
     * Per cell [x][y], the notes before the latest execute, or null where execute left the cell
     * alone; undo restores only the non-null entries.
     */
    private transient BitSet[][] newOldValues;

    /**
     * Passed to Helper.removePencilMarks: when true, a peer left with a single mark has that
     * mark's value removed from its own peers in turn.
     */
    private boolean recursivePencilMarks;

    public OperationComputeCandidates(boolean recursivePencilMarks) {
        this.recursivePencilMarks = recursivePencilMarks;
    }

    @Override
    public void execute(SudokuGrid grid) {

        // compute the pencil marks on a clone
        int size = grid.getSize();

        // Working on a clone keeps the real grid untouched until the final marks are known, so
        // they can be applied inside one propagation pause.
        SudokuGrid gridClone = grid.clone();

        // set all pencil marks
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                gridClone.getCell(x, y).setNotes();
            }
        }

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                Cell cellClone = gridClone.getCell(x, y);
                if (cellClone.isEmpty())
                    continue;

                // remove the cell's value from the pencil marks of the adjacent cells
                int value = cellClone.getValue();
                Helper.removePencilMarks(gridClone, x, y, value, recursivePencilMarks);
            }
        }

        // now the clone contains the pencil marks we want
        // now we replace all pencil marks for the current grid
        grid.stopPropagateChanges();
        newOldValues = new BitSet[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                newOldValues[x][y] = null;
                Cell cellOriginal = grid.getCell(x, y);
                Cell cellClone = gridClone.getCell(x, y);

                BitSet notesOriginal = cellOriginal.getNotes();
                BitSet notesClone = cellClone.getNotes();

                // Empty cells get the computed marks, and their old marks are saved only if they
                // differ.
                if (cellOriginal.isEmpty() && !notesOriginal.equals(notesClone)) {
                    newOldValues[x][y] = (BitSet) notesOriginal.clone();
                    cellOriginal.setNotes(notesClone);
                }

                // Filled cells lose any marks they still have, and those marks are saved for undo.
                if (!cellOriginal.isEmpty() && notesOriginal.cardinality() > 0) {
                    newOldValues[x][y] = (BitSet) notesOriginal.clone();
                    cellOriginal.clearNotes();
                }
            }
        }

        grid.resumePropagateChanges();
        grid.hasChanged();
    }

    @Override
    public void undo(SudokuGrid grid) {
        grid.stopPropagateChanges();

        int size = grid.getSize();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                Cell cell = grid.getCell(x, y);
                BitSet oldNotes = newOldValues[x][y];
                if (oldNotes != null)
                    cell.setNotes(oldNotes);
            }
        }

        grid.resumePropagateChanges();
        grid.hasChanged();
    }

    @Override
    public void redo(SudokuGrid grid) {
        execute(grid);
    }

    @Override
    public long getEntityID() {
        return (long) Math.floor(Math.random() * Long.MAX_VALUE);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Clearing the legacy field makes defaultWriteObject write it as null, which readObject
        // takes as the new format. Expects newOldValues to have been set by execute or readObject.
        oldValues = null;
        out.defaultWriteObject();
        out.writeLong(VERSION);
        // At most 81 cells, so the count fits in a signed byte.
        byte counter = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (newOldValues[x][y] != null) {
                    counter++;
                }
            }
        }
        out.writeByte(counter);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                BitSet notes = newOldValues[x][y];
                if (notes != null) {
                    int coord = y * 9 + x;
                    out.writeByte(coord);
                    short value = 0;
                    BitSetIterator<Integer> it = new BitSetIterator<Integer>(notes);
                    while (it.hasNext()) {
                        int index = it.next();
                        // Each mark index becomes one bit of a 9-bit mask: marks 0 and 4 at x=2,
                        // y=1 are written as coord 11 and value 17.
                        value = (short) (value | 1 << index);
                    }
                    out.writeShort(value);
                }
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // A non-null legacy array means the old format, which is used as is, with nothing read
        // after it.
        newOldValues = oldValues;
        if (oldValues != null) {
            return; // this is the old format
        }

        in.readLong(); // format version
        byte counter = in.readByte();
        newOldValues = new BitSet[9][9];
        for (byte i = 0; i < counter; i++) {
            byte coord = in.readByte();
            short value =  in.readShort();
            int x = coord % 9;
            int y = coord / 9;
            BitSet notes = new BitSet(9);
            for (int index = 0; index < 9; index++) {
                // Unpacks the 9-bit mask written by writeObject back into mark indexes 0 to 8.
                notes.set(index, ((1 << index) & value) > 0);
            }
            newOldValues[x][y] = notes;
        }
    }

}
