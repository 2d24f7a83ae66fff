package com.onegravity.sudoku.explainer;

public interface HintsCollectorListener {
    /**
     * Called on the collector thread, while it holds the collector's lock, once per accepted hint.
     */
    void onHintAdded(Hint hint);
}
