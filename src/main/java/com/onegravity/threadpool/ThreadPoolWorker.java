package com.onegravity.threadpool;

/**
 * This is the Thread pool worker working the requestQueue
 */
public class ThreadPoolWorker extends Thread {

    private ThreadPool threadPool;

    private Queue requestQueue;

    private long sleepingTime;

    private boolean isRunning;

    ThreadPoolWorker(ThreadPool threadPool, Queue requestQueue, long sleepingTime) {
        this.threadPool = threadPool;
        this.requestQueue = requestQueue;
        this.sleepingTime = sleepingTime;
        this.isRunning = true;
    }

    @Override
    public void run() {
        // Registers as idle first so that run(Runnable) can find it and wake it.
        threadPool.addIdleWorker(this);

        try {
            while (isRunning) {

                // keep idling until something is in the queue or the worker is
                // stopped
                int counter = 100;
                // The counter starts at 100, so the worker retires after 101 empty polls.
                while (counter >= 0 && isRunning && requestQueue.isEmpty()) {
                    try {
                        sleep(sleepingTime);
                    } catch (InterruptedException e) {
                        // - we were interrupted -> there's a job for us to do
                        //   continue loop
                        // or
                        // - we were interrupted -> there is no job for us
                        //   continue loop
                        // or
                        // - we were interrupted -> we have been stopped
                        //   continue loop
                    }
                    // An interrupted sleep also counts as one poll.
                    counter--;
                }

                // Idle too long: leave the pool; shutdown() clears isRunning, so the job step is
                // skipped and the loop ends.
                if (counter < 0) {
                    threadPool.removeWorker(this);
                    shutdown();
                }

                if (isRunning) {
                    threadPool.moveFromIdle2Busy(this);

                    // if we were woken up (new job to do), then remove an
                    // element from the RequestQueue and run it
                    Runnable request;
                    try {
                        // Blocks if another worker took the job first; a closed queue ends this
                        // worker.
                        request = requestQueue.get();
                    } catch (ClosedQueueException e) {
                        break;
                    }

                    if (request != null) {
                        request.run();
                    }

                    threadPool.moveFromBusy2Idle(this);
                }
            }

        } catch (Throwable e) {
            // Any exception from a job ends this worker thread, which then leaves the pool.
            threadPool.removeWorker(this);
            System.out.println("Uncaught Exception while executing Runnable: " + e.getMessage());
            e.printStackTrace();
        }
    }

    synchronized void shutdown() {
        isRunning = false;
        // The interrupt wakes a sleeping worker so it sees isRunning false without waiting.
        interrupt();
    }
}
