package com.onegravity.threadpool;

/**
 * Exception thrown by Queue when trying to access a closed queue.
 */
public class ClosedQueueException extends Exception {

    private static final long serialVersionUID = -2998761292866963071L;

    /**
     * Package-private: only code in this package can create one.
     */
    ClosedQueueException() {
    }

    ClosedQueueException(String s) {
        super(s);
    }
}
