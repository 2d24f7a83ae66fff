/*
 * Snapshot of a cell's position, value and pencil marks, for use as a map key.
 */
package com.onegravity.sudoku.explainer;

import java.util.BitSet;

// a cell we can put in a map or a set
public final class ImmutableCell extends Cell implements Comparable<ImmutableCell> {

    private static final long serialVersionUID = -1816689941460139277L;

    public ImmutableCell(Cell cell) {
        super(cell.grid, cell.x, cell.y);
        this.value = cell.value;
        // Cloning the marks keeps later edits to the source cell out of this snapshot; null stays
        // null.
        this.potentialValues = cell.potentialValues == null ? null : (BitSet) cell.potentialValues.clone();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ImmutableCell)) return false;
        ImmutableCell c = (ImmutableCell) other;
        // Equality ignores the grid and pencil marks, so two snapshots at one position with the
        // same value match.
        return c.x == this.x && c.y == this.y && c.value == this.value;
    }

    @Override
    public int compareTo(ImmutableCell another) {
        // Ordering uses hash codes, so cells with equal hash codes count as one key in a TreeMap.
        Integer lhs = this.hashCode();
        Integer rhs = another.hashCode();
        return lhs.compareTo(rhs);
    }

    // the immutable method overrides do nothing
    @Override
    public void addPotentialValue(int potentialValue) {
    }

    @Override
    public void removePotentialValue(int potentialValue) {
    }

    @Override
    public void removePotentialValues(BitSet potentialValues) {
    }

    @Override
    public void clearPotentialValues() {
    }

    @Override
    public void setValue(int value) {
    }

    @Override
    public void setValueAndCancel(int value) {
    }
}
