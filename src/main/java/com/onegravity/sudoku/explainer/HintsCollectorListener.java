package com.onegravity.sudoku.explainer;

public interface HintsCollectorListener {
    /**
     * Called on the collector thread, while it holds the hint set's lock, once per accepted hint.
     */
    void onHintAdded(Hint hint);
}
