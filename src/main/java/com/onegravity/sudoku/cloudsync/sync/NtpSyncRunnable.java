/*
 * Background body of NtpClock.sync: stores whether the query succeeded, then clears the
 * in-progress flag.
 */
package com.onegravity.sudoku.cloudsync.sync;

final class NtpSyncRunnable implements Runnable {

    @Override
    public final void run() {
        boolean success = new NtpTimeTask().execute();
        NtpClock.lastSyncSucceeded.set(success);
        NtpClock.syncInProgress.set(false);
    }

}
