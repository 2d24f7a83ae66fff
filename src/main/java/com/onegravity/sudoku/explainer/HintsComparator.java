/*
 * Orders hints by the natural string order of their sort keys.
 */
package com.onegravity.sudoku.explainer;

import java.util.Comparator;

// compare hints by sort key
class HintsComparator implements Comparator<Hint> {

    @Override
    public int compare(Hint h1, Hint h2) {
        String key1 = h1.sortKey();
        String key2 = h2.sortKey();
        // Equal keys give zero, which a TreeSet treats as duplicates.
        return key1.compareTo(key2);
    }

}
