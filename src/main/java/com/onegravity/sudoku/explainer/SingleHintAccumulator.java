/*
 * Keeps only the first hint offered, then throws InterruptedException so a producer that passes it
 * on stops searching.
 */
package com.onegravity.sudoku.explainer;

import java.util.ArrayList;
import java.util.List;

// keeps the first hint and interrupts the solver
public class SingleHintAccumulator implements HintsAccumulator {

    private final List<Hint> hints;

    public SingleHintAccumulator() {
        hints = new ArrayList<>();
    }

    @Override
    public void add(Hint hint) throws InterruptedException {
        if (hints.size() == 0) {
            hints.add(hint);
            // Only the first add throws; later adds are ignored.
            throw new InterruptedException();
        }
    }

    public Hint getHint() {
        return hints.size() > 0 ? hints.get(0) : null;
    }

    @Override
    public List<Hint> getHints() {
        // Returns the internal list itself.
        return hints;
    }

}
