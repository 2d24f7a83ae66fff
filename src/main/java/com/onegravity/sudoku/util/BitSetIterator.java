/*
 * Iterates over the indices of the set bits of a BitSet in ascending order, consulting the set
 * afresh on each call.
 */
package com.onegravity.sudoku.util;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for iterating over a BitSet
 */
public class BitSetIterator<T> implements Iterator<Integer> {

	private int pos = 0;
	
    private BitSet theBitSet;

    public BitSetIterator(BitSet bitset) {
       theBitSet = bitset;
    }

    public boolean hasNext() {
    	return theBitSet.nextSetBit(pos) >= 0;
    }

    public Integer next() {
    	pos = theBitSet.nextSetBit(pos);
    	if (pos < 0) throw new NoSuchElementException();
    	// The post-increment returns the found index and moves pos past it, so bits {2,5} yield 2,
    	// then 5, leaving pos at 6.
    	return pos++;
    }

    public void remove() {
    	// not supported, does nothing
    }
    
}
