package com.onegravity.sudoku.solver.model;

/**
 * The Listener to observe model changes
 */
public interface ChangeListener {

    /**
     * Is called after a model has changed
     */
    void onChange();
}
