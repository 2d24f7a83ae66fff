/*
 * Notifies registered listeners after a model change, with notification suspended by a nesting
 * counter. Every method synchronizes on the instance and first ensures the listener list exists.
 */
package com.onegravity.sudoku.solver.model;

import java.util.ArrayList;

public abstract class ChangeAdapter {

    private transient ArrayList<ChangeListener> listeners;

    /**
     * Each stopPropagateChanges needs a matching resume; two stops and one resume leave 1, so
     * hasChanged stays silent.
     */
    transient int propagateChanges; // 0 => do propagate; 1, 2, 3, ...: do NOT propagate

    public synchronized void addChangeListener(ChangeListener l) {
        checkState();
        listeners.add(l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        checkState();
        listeners.remove(l);
    }

    public synchronized void hasChanged() {
        checkState();
        if (0 != propagateChanges) {
            return;
        }

        for (ChangeListener l : listeners) {
            l.onChange();
        }
    }

    public synchronized void stopPropagateChanges() {
        checkState();
        propagateChanges++;
    }

    public synchronized void resumePropagateChanges() {
        checkState();
        propagateChanges--;
    }

    /**
     * Both fields are transient, so a deserialized object starts with no list; it is created here.
     */
    private synchronized void checkState() {
        // if the listeners array is null the object was just constructed by the
        // de-serializer
        if (listeners == null) {
            propagateChanges = 0;
            listeners = new ArrayList<ChangeListener>();
        }
    }

}
