/*
 * Contract for receiving hints one at a time and returning them.
 */
package com.onegravity.sudoku.explainer;

import java.util.List;

public interface HintsAccumulator {

    void add(Hint hint) throws InterruptedException;

    List<Hint> getHints();

}
