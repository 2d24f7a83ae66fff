package com.onegravity.threadpool;

import java.util.LinkedList;

/**
 * This is a straight forward implementation of a Queue, supporting basic Queue
 * functionality.
 */
class Queue {

    /**
     * State of the Queue (having been closed or not).
     */
    private boolean isRunning = true;

    /**
     * Data is stored in a linked list.
     */
    private LinkedList<Runnable> linkedList = new LinkedList<Runnable>();

    /**
     * put the element to the tail of the queue.
     */
    synchronized void put(Runnable t) throws ClosedQueueException {
        // Checked under the same lock as close(), so nothing is added once closed.
        if (!isRunning) {
            throw new ClosedQueueException();
        }
        linkedList.addLast(t);
        // There may be threads waiting because the queue was
        // empty while they'd like to read from it...
        notify();
    }

    /**
     * remove and return the first element from the queue. If there aren't any
     * elements in the queue this call waits until close() is called or an
     * element becomes available
     */
    synchronized Runnable get() throws ClosedQueueException {
        // A loop, not an if, so the condition is checked again after every wakeup, since another
        // reader may take the element first.
        while (linkedList.size() == 0 && isRunning) {
            try {
                // This call is in a while-loop to prevent bailing out
                // in case the Thread gets interrupted...
                wait();
            } catch (InterruptedException e) {
                // Some other object wants to interrupt our blocked thread;
                // ignore that...
            }
        }
        // Closing wins over waiting elements; past this check the list is non-empty, so
        // removeFirst() cannot fail.
        if (!isRunning) {
            throw new ClosedQueueException();
        }
        return linkedList.removeFirst();
    }

    /**
     * returns true, if Queue is empty at the time of calling.
     */
    synchronized boolean isEmpty() {
        return linkedList.isEmpty();
    }

    /**
     * returns Queue size at the time of calling.
     */
    synchronized int size() {
        return linkedList.size();
    }

    /**
     * removes all elements from the queue
     */
    synchronized void flush() {
        linkedList.clear();
    }

    /**
     * shut down the Queue. Thereafter put() and get() will always throw a
     * ClosedQueueException.
     */
    synchronized void close() {
        isRunning = false;
        linkedList.clear();
        // notifyAll, not notify: every blocked get() must wake and see the closed state.
        notifyAll();
    }
}
