package com.onegravity.threadpool;

import java.util.Vector;

/**
 * A ThreadPool puts a limit on the number of worker threads running in
 * parallel. Submitted jobs are put into a queue and processed by the
 * ThreadPoolWorkers; idle workers are reused instead of creating a new thread
 * for every job.
 */
public class ThreadPool {

    /**
     * The Queue owned by the ThreadPool holding the submitted jobs. It is
     * shared with all ThreadPoolWorkers.
     */
    private Queue requestQueue;

    // settings
    private int maxNrOfThreads;

    /**
     * Idle poll interval in milliseconds for every worker; e.g. 10 lets an idle worker live about
     * 101 x 10 = 1010 ms.
     */
    private long sleepingTime;

    /**
     * Guards both worker lists together, so a move between them happens as one step.
     */
    private Object workerLock = new Object();

    private Vector<ThreadPoolWorker> idleWorkers;

    private Vector<ThreadPoolWorker> busyWorkers;

    public ThreadPool(int maxNrOfThreads, long sleepingTime) {
        // Values below 1 are rejected; 1 itself is accepted.
        if (maxNrOfThreads < 1) {
            throw new IllegalArgumentException(
                    "maxNrOfThreads must be greater than 1");
        }
        if (sleepingTime < 1) {
            throw new IllegalArgumentException(
                    "sleepingTime must be greater than 1");
        }
        this.maxNrOfThreads = maxNrOfThreads;
        this.sleepingTime = sleepingTime;
        idleWorkers = new Vector<ThreadPoolWorker>(maxNrOfThreads);
        busyWorkers = new Vector<ThreadPoolWorker>(maxNrOfThreads);
        requestQueue = new Queue();
    }

    public void run(Runnable target) {
        try {
            // The job is queued before a worker is chosen, so a woken or new worker finds it
            // there.
            requestQueue.put(target);

            // if there's a worker idling take it, otherwise create a new one
            synchronized (workerLock) {
                int idleSize = idleWorkers.size();
                int busySize = busyWorkers.size();
                if (idleSize > 0) {
                    // The interrupt cuts the idle worker's sleep short so it checks the queue at
                    // once.
                    ThreadPoolWorker worker = idleWorkers.lastElement();
                    worker.interrupt(); // start the worker

                } else if (busySize < maxNrOfThreads) {
                    // if maxNrOfThreads isn't reached, create a new worker and
                    // start it
                    new ThreadPoolWorker(this, requestQueue, sleepingTime)
                            .start();
                }
            }
        } catch (ClosedQueueException e) {
            // A closed queue drops the job and repeats the shutdown.
            shutdown();
        }
    }

    /**
     * remove all waiting requests from the requestQueue, i.e. discard all jobs
     * that have been submitted but not started by any worker thread.
     */
    public void flushQueue() {
        requestQueue.flush();
    }

    /**
     * stop all idle and busy worker threads of this pool and close the
     * requestQueue.
     */
    public void shutdown() {

        synchronized (workerLock) {
            for (ThreadPoolWorker worker : idleWorkers) {
                worker.shutdown();
            }
            for (ThreadPoolWorker worker : busyWorkers) {
                worker.shutdown();
            }
        }

        // Done after stopping workers: get() ignores interrupts, so only close() wakes workers
        // blocked there.
        requestQueue.close();
    }

    void addIdleWorker(ThreadPoolWorker worker) {
        synchronized (workerLock) {
            idleWorkers.addElement(worker);
        }
    }

    void moveFromIdle2Busy(ThreadPoolWorker worker) {
        synchronized (workerLock) {
            idleWorkers.removeElement(worker);
            busyWorkers.addElement(worker);
        }
    }

    void moveFromBusy2Idle(ThreadPoolWorker worker) {
        synchronized (workerLock) {
            busyWorkers.removeElement(worker);
            idleWorkers.addElement(worker);
        }
    }

    /**
     * Removed from both lists, since the worker may be in either.
     */
    void removeWorker(ThreadPoolWorker worker) {
        synchronized (workerLock) {
            idleWorkers.removeElement(worker);
            busyWorkers.removeElement(worker);
        }
    }
}
