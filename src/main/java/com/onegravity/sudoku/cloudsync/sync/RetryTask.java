package com.onegravity.sudoku.cloudsync.sync;

import java.io.IOException;

/**
 * A generic retry logic helper.
 * <p/>
 * This provides retry logic for transient failures. Basically, you extend this providing the
 * result type and implement the attempt() method to do each attempt. Then, call execute()
 * to start executing. The number of attempts is defined by the param passed to the constructor.
 *
 * @param <R> the type of the result.
 */
public abstract class RetryTask<I, R> {

    private final int maxAttempts;

    /**
     * With maxAttempts 0 or less, attempt() is never called and execute() returns null.
     */
    public RetryTask(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Attempts the operation and retries it until we are successful.
     *
     * @return result of the operation that was executed in {@code attempt()}
     */
    public final R execute() {
        R result = null;

        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            boolean lastAttempt = (attempt == maxAttempts);

            try {
                result = attempt();
                if (isSuccessful(result)) {
                    return result;
                }
            } catch (Exception e) {
                // After an exception, the result from an earlier non-throwing attempt, or null,
                // stays as the return value.
                onAttemptFinished(lastAttempt);
            }

            // Waits 2 s after attempt 1, 4 s after attempt 2, 8 s after attempt 3, and never after
            // the last.
            if (!lastAttempt) {
                // backoff in geometrically increasing steps
                backoff(attempt);
            }
        }

        // Reached only when no attempt succeeded, so this result may be unsuccessful or null.
        return result;
    }

    /**
     * The default accepts any returned value, so only an exception causes a retry.
     */
    protected boolean isSuccessful(R result) {
        return true;
    }

    /**
     * Called only when attempt() throws, not when isSuccessful rejects a result.
     */
    protected void onAttemptFinished(boolean isLastAttempt) {
        // ignore
    }

    private static void backoff(int attempt) {
        // For example, attempt 3 gives 1000 * 2^3 = 8000 ms.
        long backoffMillis = Math.round(1000 * Math.pow(2, attempt));
        try {
            Thread.sleep(backoffMillis);
        } catch (InterruptedException e) {
            // ignore this exception
        }
    }

    protected abstract R attempt() throws IOException;

}
