/*
 * Applies the result of an explainer grid to the game grid as one undoable step. The first execute
 * compares every cell of the explainer grid with the game grid and records the differing values
 * and pencil marks in newValues and newPencilMarks. Each execute then writes those changes, saving
 * the overwritten state in oldValues and oldPencilMarks for undo. Cells are keyed by a short
 * holding x and y, and custom serialization writes the four maps in a packed form, leaving out the
 * explainer grid.
 */
package com.onegravity.sudoku.solver.operation;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.BitSetIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.HashMap;

/**
 * This is a special operation that applies all the changes made by an
 * Explainer operation or a number of operations without rerunning
 * these Explainer operations.
 *
 */
public class OperationApplyHint implements Operation {

    private static final long serialVersionUID = -437238328082590519L;

    /**
     * Cell state captured by the latest execute, keyed by getKey; undo writes these back, so undo
     * must follow an execute or a deserialization.
     */
    private transient HashMap<Short, Integer> oldValues;
    private transient HashMap<Short, BitSet> oldPencilMarks;

    /**
     * The diff from the explainer grid, computed on the first execute and reused by every later
     * execute and redo, so the explainer grid is read only once.
     */
    private transient HashMap<Short, Integer> newValues;
    private transient HashMap<Short, BitSet> newPencilMarks;

    /**
     * Transient, so after deserialization this is null and execute relies on the maps restored by
     * readObject.
     */
    private transient Grid explGrid;

    public OperationApplyHint(Grid explGrid) {
        this.explGrid = explGrid;
    }

    /**
     * Writes the four maps in a fixed order that readObject reads back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        writeValues(oldValues, out);
        writePencilMarks(oldPencilMarks, out);
        writeValues(newValues, out);
        writePencilMarks(newPencilMarks, out);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        oldValues = readValues(in);
        oldPencilMarks = readPencilMarks(in);
        newValues = readValues(in);
        newPencilMarks = readPencilMarks(in);
    }

    private void writeValues(HashMap<Short, Integer> values, ObjectOutputStream out) throws IOException {
        int len = values == null ? 0 : values.size();
        out.writeByte(len);
        if (values != null) {
            for (short key : values.keySet()) {
                // Packs the key and the value's low byte into one int: for x=2, y=3 the key is
                // 0x0203, so value 5 gives 0x020305, while -1 is stored as 0xFF in the low byte.
                out.writeInt((key << 8) + (values.get(key) & 0x000000FF));
            }
        }
    }

    private HashMap<Short, Integer> readValues(ObjectInputStream in) throws IOException {
        int len = in.readByte();
        HashMap<Short, Integer> result = new HashMap<Short, Integer>();
        for (int i = 0; i < len; i++) {
            int entry = in.readInt();
            short key = (short) ((entry & 0x00FFFF00) >> 8);
            // The byte cast sign-extends, so a stored 0xFF comes back as -1, and 1 to 9 come back
            // unchanged.
            int value = (byte) (entry & 0x000000FF);
            result.put(key, value);
        }
        return result;
    }

    private void writePencilMarks(HashMap<Short, BitSet> values, ObjectOutputStream out) throws IOException {
        int len = values == null ? 0 : values.size();
        out.writeByte(len);
        if (values != null) {
            for (short key : values.keySet()) {
                out.writeShort(key);
                // Each entry is the short key followed by the BitSet written as a serialized
                // object.
                out.writeObject(values.get(key));
            }
        }
    }

    private HashMap<Short, BitSet> readPencilMarks(ObjectInputStream in) throws IOException {
        int len = in.readByte();
        HashMap<Short, BitSet> result = new HashMap<Short, BitSet>();
        for (int i = 0; i < len; i++) {
            short key = in.readShort();
            BitSet pencilMarks;
            try {
                pencilMarks = (BitSet) in.readObject();
            } catch (ClassNotFoundException e) {
                pencilMarks = new BitSet();
            }
            result.put(key, pencilMarks);
        }
        return result;
    }

    @Override
    public void execute(SudokuGrid guiGrid) {
        // Nothing to do when there is neither a grid to compare with nor a recorded diff.
        if (explGrid == null && newValues == null)
            return;

        // Only the first run computes the diff; redo and later runs go straight to applying
        // newValues and newPencilMarks.
        if (newValues == null) {
            // look for differences between the explainer and the original grid
            // and record these for undo and redo
            newValues = new HashMap<Short, Integer>();
            newPencilMarks = new HashMap<Short, BitSet>();
            int size = 9;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    short key = getKey(x, y);

                    // check for changed values
                    Cell cellExpl = explGrid.getCell(x, y);
                    com.onegravity.sudoku.solver.model.Cell cellGui = guiGrid.getCell(x, y);
                    int valueExpl = cellExpl.getValue();
                    valueExpl = valueExpl == 0 ? -1 : valueExpl; // -1 means no value set
                    int valueGui = cellGui.getValue();
                    if (valueGui != valueExpl)
                        newValues.put(key, valueExpl);

                    // check for changed pencil marks
                    BitSet pmExpl = cellExpl.getPotentialValues();
                    BitSet pmGui = cellGui.getNotes();
                    BitSet tmp = new BitSet();
                    // we can't just clone pmExpl because the index is different in the explainer (1-9) and our own solver (0-8)

                    BitSetIterator<Integer> it = new BitSetIterator<Integer>(pmExpl);
                    while (it.hasNext()) {
                        int pos = it.next() - 1;
                        tmp.set(pos);
                    }
                    // XOR with the current notes leaves only the differing bits; the second XOR
                    // turns tmp back into the explainer's marks, which are stored. Example:
                    // explainer marks 1 and 3 give tmp {0,2}; current notes {0} leave {2}, so the
                    // cell is recorded with {0,2}.
                    tmp.xor(pmGui);
                    if (tmp.cardinality() > 0) {
                        tmp.xor(pmGui);
                        newPencilMarks.put(key, tmp);
                    }
                }
            }
        }

        // apply the changes as recorded above
        guiGrid.stopPropagateChanges();

        // value changes: write the new values
        oldValues = new HashMap<Short, Integer>();
        // oldValues is rebuilt on every run, so after a redo it holds the values that the redo
        // overwrote.
        for (short key : newValues.keySet()) {
            int x = getX(key);
            int y = getY(key);
            int newValue = newValues.get(key);

            // update the value
            com.onegravity.sudoku.solver.model.Cell guiCell = guiGrid.getCell(x, y);
            // Saves the value before the change for undo, which clears the cell when this is -1.
            oldValues.put(key, guiCell.getValue());
            if (newValue == -1) {
                guiCell.clearValue();
            } else {
                // Keeps the cell's existing type; only the value changes.
                guiCell.setValue(newValue, guiCell.getType());
            }
        }

        // apply the pencil mark changes
        oldPencilMarks = new HashMap<Short, BitSet>();
        for (short key : newPencilMarks.keySet()) {
            BitSet newPM = newPencilMarks.get(key);

            // update the pencil marks
            int x = getX(key);
            int y = getY(key);
            com.onegravity.sudoku.solver.model.Cell guiCell = guiGrid.getCell(x, y);
            // Cloned so the saved copy stays independent of the cell's own notes object.
            oldPencilMarks.put(key, (BitSet) guiCell.getNotes().clone());
            guiCell.setNotes(newPM);
        }

        // All changes are made while propagation is stopped, and hasChanged is called once at the
        // end; undo uses the same bracket.
        guiGrid.resumePropagateChanges();
        guiGrid.hasChanged();
    }

    @Override
    public void undo(SudokuGrid guiGrid) {
        // Writes back only the cells the latest execute changed, values first, then pencil marks.
        guiGrid.stopPropagateChanges();

        // reset all values
        for (short key : oldValues.keySet()) {
            int x = getX(key);
            int y = getY(key);
            int oldValue = oldValues.get(key);
            com.onegravity.sudoku.solver.model.Cell guiCell = guiGrid.getCell(x, y);
            if (oldValue == -1) {
                guiCell.clearValue();
            } else {
                guiCell.setValue(oldValue, guiCell.getType());
            }
        }

        // reset all pencil marks
        for (short key : oldPencilMarks.keySet()) {
            int x = getX(key);
            int y = getY(key);
            BitSet oldPM = oldPencilMarks.get(key);
            com.onegravity.sudoku.solver.model.Cell guiCell = guiGrid.getCell(x, y);
            guiCell.setNotes(oldPM);
        }

        guiGrid.resumePropagateChanges();
        guiGrid.hasChanged();
    }

    @Override
    public void redo(SudokuGrid grid) {
        execute(grid);
    }

    @Override
    public long getEntityID() {
        // Returns a new random number on each call rather than a stored id.
        return (long) Math.floor(Math.random() * Long.MAX_VALUE);
    }

    private short getKey(int x, int y) {
        // Puts x in the high byte and y in the low byte: x=2, y=3 gives 0x0203; getX and getY take
        // the bytes apart again.
        return (short) ((x << 8) + y);
    }

    private int getX(short key) {
        return (key & 0x0000FF00) >> 8;
    }

    private int getY(short key) {
        return key & 0x000000FF;
    }

}
