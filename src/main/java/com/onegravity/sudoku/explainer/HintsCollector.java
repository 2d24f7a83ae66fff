package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

// collects the solver's hints in a separate thread
public class HintsCollector extends Thread {

    // logger
    private String loggerTag = getClass().getSimpleName();

    // the collector thread itself, interrupted by stopCollecting()
    private Thread collectorThread;

    private volatile boolean isCollecting;

    private Solver solver;

    private HintsCollectorListener listener;

    private HintsFilter filter;

    private TreeSet<Hint> hints;

    private Hint currentHint;

    public HintsCollector(Solver solver, HintsCollectorListener listener) {
        this.solver = solver;
        this.listener = listener;
        this.filter = new HintsFilter();
        this.hints = new TreeSet<>(new HintsComparator());
        this.currentHint = null;
    }

    @Override
    public void start() throws IllegalThreadStateException {
        collectorThread = this;
        // Set before super.start() so isCollecting() is already true when start() returns, before
        // run() executes.
        isCollecting = true;
        super.start();
    }

    @Override
    public void run() {
        // Clears the filter's memory of earlier runs, which would otherwise reject hints this run
        // should accept.
        filter.reset();
        solver.getAllHints(new HintsAccumulator() {

            private long hintCounter = 0;

            @Override
            public void add(Hint hint) throws InterruptedException {
                // Runs on the collector thread. interrupted() clears the flag, and the exception
                // unwinds out of getAllHints.
                if (interrupted()) {
                    throw new InterruptedException();
                }
                // The filter check, key assignment, insertion and listener call run as one step
                // under the collector's lock, which the readers hold too.
                synchronized (HintsCollector.this) {
                    if (filter.isEligible(hint)) {
                        // Only accepted hints take a counter value, so keys follow acceptance
                        // order; HintsComparator sorts by this key.
                        hint.setSortKey(hintCounter++);
                        // A TreeSet keeps no second hint whose key compares equal to one already
                        // present.
                        hints.add(hint);
                        Logger.d(loggerTag, "collected hint: " + hint.toString());
                        if (listener != null) {
                            listener.onHintAdded(hint);
                        }
                    } else {
                        Logger.d(loggerTag, "hint is not eligible: " + hint.toString());
                    }
                }
            }

            @Override
            public List<Hint> getHints() {
                List<Hint> result = new ArrayList<>();
                // Returns a new list in sort-key order.
                result.addAll(hints);
                return result;
            }

        }); // no further hints can be added by the solver!
        // Reached only when getAllHints returns normally.
        isCollecting = false;
    }

    public void stopCollecting() {
        // Interrupts only while a run is in progress.
        if (isCollecting) {
            collectorThread.interrupt();
        }
    }

    public boolean isCollecting() {
        return isCollecting;
    }

    /**
     * Is there another Stash Hint?
     *
     * @param current The current/last Stash Hint.
     */
    public synchronized boolean hasNext(Hint current) {
        return getHasNext(current);
    }

    private synchronized boolean getHasNext(Hint hint) {
        // A null or unknown hint means "start from the beginning". Otherwise tailSet includes the
        // hint itself, so another must follow it. For hints a, b, c and current b, tailSet is {b,
        // c}, size 2, so this returns true.
        return hint == null || !hints.contains(hint) ? hints.size() > 0 : hints.tailSet(hint).size() > 1;
    }

    /**
     * Get the next Stash Hint
     *
     * @param hint The current/last Stash Hint.
     */
    public synchronized Hint next(Hint hint) {
        return getNextHint(hint);
    }

    private synchronized Hint getNextHint(Hint current) {
        Hint result = null;
        try {
            // first() throws NoSuchElementException on an empty set; the catch below turns that
            // into a null result.
            if (current == null || !hints.contains(current)) {
                result = hints.first();
            } else {
                HintsComparator comp = new HintsComparator();
                // tailSet starts at current itself, so skip until a hint compares strictly
                // greater.
                for (Hint hint : hints.tailSet(current)) {
                    if (comp.compare(hint, current) > 0) {
                        result = hint;
                        break;
                    }
                }
            }
        } catch (NoSuchElementException ignored) {
            // no hints collected yet
        }
        // A found hint becomes currentHint; a null result leaves currentHint unchanged.
        return result != null ? (currentHint = result) : null;
    }

    /**
     * Is there a previous Stash Hint?
     *
     * @param current The current/last Stash Hint.
     */
    public synchronized boolean hasPrevious(Hint current) {
        return getHasPrevious(current);
    }

    private synchronized boolean getHasPrevious(Hint current) {
        // headSet holds hints sorting strictly before current, whether or not current is in the
        // set.
        return current == null ? hints.size() > 0 : hints.headSet(current).size() > 0;
    }

    /**
     * Get the previous Stash Hint
     *
     * @param current The current/last Stash Hint.
     */
    public synchronized Hint previous(Hint current) {
        return getPreviousHint(current);
    }

    public synchronized Hint getPreviousHint(Hint current) {
        Hint result = null;
        try {
            if (current == null) {
                result = hints.last();
            } else {
                // last() throws when current is the first hint; the catch yields null.
                result = hints.headSet(current).last();
            }
        } catch (NoSuchElementException ignored) {
            // no previous hint
        }
        return result != null ? (currentHint = result) : null;
    }

}
