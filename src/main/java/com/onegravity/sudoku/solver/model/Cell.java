package com.onegravity.sudoku.solver.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;

/**
 * A cell's value is its candidate set holding exactly one bit, the value minus 1. Any other number
 * of candidates counts as empty.
 */
public class Cell extends ChangeAdapter implements Cloneable {
    /**
     * The different states a cell can be
     */
    public enum Type implements Serializable {
        EMPTY, GIVEN, SET, SOLVED;

        /**
         * These byte codes are the stored format, so the mapping must stay fixed. Any byte above 2
         * reads as SOLVED.
         */
        public static Type getType(byte pos) {
            switch (pos) {
                case 0: return EMPTY;
                case 1: return GIVEN;
                case 2: return SET;
                default: return SOLVED;
            }
        }

        public static byte getPos(Type type) {
            switch (type) {
                case EMPTY: return 0;
                case GIVEN: return 1;
                case SET: return 2;
                default: return 3;
            }
        }
    }

    /**
     * Version 1: store bit set (notes) in a string (eg "01111")
     * Version 2 (current): write byte for cardinality of notes BitSet and every note's position as a byte
     */
    void writeObject(ObjectOutputStream oos) throws IOException {
        // Layout: type byte, value byte (0 for an empty cell), then notes. readObject reads it
        // back in the same order.
        oos.writeByte(Type.getPos(type));
        oos.writeByte(isEmpty() ? 0 : getValue());
        writeNotes(oos, notes);
    }

    private void writeNotes(ObjectOutputStream out, BitSet notes) throws IOException {
        // number of notes
        int cardinality = notes.cardinality();
        // One byte for the count, then each 0-based note index as one byte. readByte is signed, so
        // indexes must stay below 128.
        out.writeByte(cardinality);

        com.onegravity.sudoku.util.BitSetIterator<Integer> it = new com.onegravity.sudoku.util.BitSetIterator<Integer>(notes);
        while (it.hasNext()) {
            int note = it.next();
            out.writeByte(note);
        }
    }

    private void readObject(ObjectInputStream ois, int dbversion, int objectversion) throws IOException, ClassNotFoundException {
        type = Type.getType(ois.readByte());

        // Start from an empty set. setValue then sets one bit, or clearValue replaces it with all
        // candidates.
        candidates = new BitSet(size);
        int value = ois.readByte();
        // 0 marks an empty cell. clearValue also resets the type to EMPTY, whatever type byte was
        // read.
        if (value == 0) {
            clearValue();
        } else {
            setValue(value, type);
        }

        // Only dbversion 1 stores notes as a string; every other version uses the byte format.
        switch (dbversion) {
            case 1: {
                String note = (String) ois.readObject();
                notes = fromString(note);
                break;
            }

            default: {
                notes = readNotes(ois);
                break;
            }
        }
    }

    // Version 1
    private BitSet fromString(String bitstring) {
        BitSet retval = new BitSet(bitstring.length());
        for (int i = 0; i < bitstring.length(); i++) {
            // Each character is a digit giving a bit index ('0' is 48), e.g. "013" sets bits 0, 1
            // and 3.
            retval.set(bitstring.charAt(i) - 48);
        }
        return retval;
    }

    // Version 2 (current)
    private BitSet readNotes(ObjectInputStream in) throws IOException {
        int cardinality = in.readByte();
        // The count is only a capacity hint; the bits come from the loop.
        BitSet notes = new BitSet(cardinality);

        for (int i = 0; i < cardinality; i++) {
            int note = in.readByte();
            notes.set(note);
        }

        return notes;
    }

    /**
     * The size and position of the cell (they don't change)
     */
    private int size;
    private int x;
    private int y;

    /**
     * <p>Flags which numbers are possible candidates. The bit at index n is set if the
     * number n+1 is a candidate.
     * Example: To set the value to 4 the BitSet has to look like this: 0001000,
     * only the bit at index 3 is set.</p>
     * 
     * <pre>
     * first bit: number 1
     * second bit: number 2
     * third bit: number 3
     * ...
     * <pre>
     */
    private BitSet candidates;
    // The state of the cell (empty, given, set or solved)
    private Type type;
    // Flags which numbers the user has marked as notes
    private BitSet notes;


    /**
     * Constructor for de-serialization
     */
    Cell(ObjectInputStream ois, int size, int x, int y, int dbversion, int objectversion) throws IOException, ClassNotFoundException {
        this.size = size;
        this.x = x;
        this.y = y;

        readObject(ois, dbversion, objectversion);
    }


    /**
     * Constructor for a new Sudoku Cell
     */
    Cell(int size, int x, int y) {
        // A new cell is empty, with all candidates and no notes.
        this.size = size;
        this.x = x;
        this.y = y;

        clearValue();
        clearNotes();
    }


    /**
     * Clone this Cell.<br>
     * The candidates bit field is cloned as well, the notes are not.
     * @return cloned Cell
     */
    public Cell clone() {
        // The copy gets an empty notes set from the constructor and no listeners.
        Cell cell = new Cell(size, x, y);
        cell.type = type;
        cell.candidates = (BitSet) candidates.clone();
        return cell;
    }

    /**
     * Clone everything: this Cell including candidate and note bit fields.
     * @return cloned Cell
     */
    public Cell cloneAll() {
        Cell cell = clone();
        cell.notes = (BitSet) notes.clone();
        return cell;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Cell) {
            Cell cell = (Cell) obj;
            // Notes take part in equality, so clone() only equals a cell without notes.
            return 
            (cell.type == type &&
                    cell.x == x &&
                    cell.y == y &&
                    cell.size == size &&
                    cell.candidates.equals(candidates) &&
                    cell.notes.equals(notes));
        } else {
            return false;
        }
    }


    // ------------------------------------------------------------------------


    /**
     * Set the cell's value, this removes all candidates.
     *
     * @param value the value to be set
     * @param type the type of the cell's value
     */
    public void setValue(final int value, final Type type) {
        // value is 1-based. For 1 to size the set then holds exactly one bit, making the cell
        // non-empty.
        if (value > 0) {
            this.type = type;
            candidates.clear();
            candidates.set(value - 1);
            hasChanged();
        }
    }

    /**
     * Returns the value iff the cell is solved, otherwise it returns -1
     */
    public int getValue() {
        // E.g. only bit 3 set gives 4.
        return isEmpty() ? -1 : candidates.nextSetBit(0) + 1;
    }

    /**
     * Sets the cell back to an empty cell (add all candidates again)
     */
    public void clearValue() {
        type = Type.EMPTY;
        candidates = new BitSet(size);
        // Sets bits 0 to size-1, e.g. size 9 gives candidates 1 to 9.
        candidates.set(0, size);
        hasChanged();
    }


    // ------------------------------------------------------------------------


    /**
     * Removes a candidate for this Cell.
     *
     * @param candidate the number to be removed
     * @param type the type of the cell's value
     */
    public void removeCandidate(final int candidate, final Type type) {
        // Leaving zero or several candidates forces the type to EMPTY. Leaving exactly one keeps
        // the passed type.
        candidates.set(candidate - 1, false);
        this.type = type;
        check4EmptyType();
        hasChanged();
    }

    /** @return the bitfield representing the <b>live</b> candidates BitSet (not a clone) for this Cell */
    public BitSet getCandidates() {
        return candidates;
    }

    /**
     * Set possible candidates (this method sets the candidates BitSet and <b>not</b> the clone).
     * @param candidates a new BitSet containing the possible candidates for this cell
     * @param type the new type
     */
    public void setCandidates(final BitSet candidates, final Type type) {
        // Stores the caller's BitSet itself, so the caller's later edits change this cell without
        // notifying listeners.
        this.candidates = candidates;
        this.type = type;
        check4EmptyType();
        hasChanged();
    }

    /**
     * @return true if this cell has at least one candidate left, false if the
     *         cell has no candidates
     */
    boolean hasCandidates() {
        return candidates.cardinality() > 0;
    }


    // ------------------------------------------------------------------------


    /**
     * Set the cell's value as a note. The number of the note is the index in the BitSet plus 1.
     */
    public void setNote(final int value) {
        // Values outside 1..size are ignored.
        if (value > 0 && value <= size) {
            notes.set(value - 1);
            hasChanged();
        }
    }

    /**
     * Set all the notes in an externally created BitSet as a note. The number of the note is the index in the BitSet plus 1.
     * 
     * @param notes a BitSet with notes flags
     */
    public void setNotes(final BitSet notes) {
        this.notes = notes;
        hasChanged();
    }

    /**
     * Set "all-notes which the cell can have" as a note. The number of the note is the index in the BitSet plus 1.
     */
    public void setNotes() {
        notes.set(0, size);
        hasChanged();
    }

    /**
     * Toggle the given note. The number of the note is the index in the BitSet plus 1.
     * 
     * @return notes flags
     */
    public BitSet toggleNote(final int value) {
        if (value > 0 && value <= size) {
            notes.flip(value - 1);
            hasChanged();
        }
        return notes;
    }

    /**
     * Unset the given note. The number of the note is the index in the BitSet plus 1.
     * 
     * @param value the value to be removed
     */
    public BitSet removeNote(final int value) {
        if (value > 0 && value <= size) {
            notes.set(value - 1, false);
            hasChanged();
        }
        return notes;
    }

    /**
     * Clear all notes.
     */
    public void clearNotes() {
        // Replaces the set, so a BitSet obtained earlier from getNotes() is no longer linked to
        // this cell.
        notes = new BitSet(size);
        hasChanged();
    }

    /**
     * Get the bitfield representing the <b>live</b> notes BitSet (not a clone) for this Cell
     */
    public BitSet getNotes() {
        return notes;
    }

    /**
     * Check if a given value is an note.
     * 
     * @param val the number to check
     */
    public boolean isNoteSet(final int val) {
        return val > 0 && val <= size ? notes.get(val - 1) : false;
    }

    /**
     * @return true if the cell has (one or more) notes, false if the cell has no notes
     */
    public boolean hasNotes() {
        return notes.cardinality() > 0;
    }


    // ------------------------------------------------------------------------


    /** @return this Cell's x coordinate */
    public int getX() {
        return x;
    }

    /** @return this Cell's y coordinate */
    public int getY() {
        return y;
    }

    /** Get the cell's type */
    public Type getType() {
        return type;
    }

    /** @return false if exactly 1 candidate is left, true otherwise */
    public boolean isEmpty() {
        // A cell with no candidates also counts as empty.
        return candidates.cardinality() != 1;
    }

    /**
     * @return true if this Cell was not given to the user as solved (given) Cell for the current Sudoku
     */
    public boolean isEditable(){
        return type != Type.GIVEN;
    }

    /**
     * The type is only reset when the cell is empty; a single remaining candidate keeps the passed
     * type.
     */
    private void check4EmptyType() {
        if (isEmpty()) {
            type = Type.EMPTY;
        }
    }
}
