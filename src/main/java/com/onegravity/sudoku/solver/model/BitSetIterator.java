/*
 * Walks the indices of the set bits of a BitSet in ascending order, reading the live set on each
 * call.
 */
package com.onegravity.sudoku.solver.model;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>This Iterator allows iteration over the set bits in a BitSet.
 */
public class BitSetIterator<T> implements Iterator<Integer> {
    private BitSet theBitSet;

    private int pos = 0;

    public BitSetIterator(BitSet bitset) {
        theBitSet = bitset;
    }

    @Override
    public boolean hasNext() {
        return theBitSet.nextSetBit(pos) >= 0;
    }

    @Override
    public Integer next() {
        // pos is one past the last returned bit, so the search resumes there; bits {2,5} yield 2,
        // then 5.
        pos = theBitSet.nextSetBit(pos);
        if (pos < 0) {
            throw new NoSuchElementException();
        }
        return pos++;
    }

    @Override
    public void remove() {
        // noop
    }
}
