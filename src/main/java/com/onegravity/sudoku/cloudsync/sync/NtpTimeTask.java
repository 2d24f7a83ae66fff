/*
 * Queries a random pool server up to eight times, and RetryTask sleeps 2 s, 4 s, 8 s and so on
 * between failed attempts.
 */
package com.onegravity.sudoku.cloudsync.sync;

import java.util.Random;

/**
 * Queries the current time from a randomly chosen NTP time server.
 */
final class NtpTimeTask extends RetryTask<Void, Boolean> {

    NtpTimeTask() { super(8); }

    @Override
    protected final Boolean attempt() {
        Random rand = new Random();
        String url = NtpClock.NTP_SERVERS[rand.nextInt(NtpClock.NTP_SERVERS.length)];

        if (NtpClock.querySntp(url)) {
            // Device time minus the NTP estimate advanced by the ticks elapsed since the response;
            // NtpClock.now subtracts this offset to yield NTP time.
            NtpClock.localTimeOffset = System.currentTimeMillis() - (NtpClock.ntpTimeAtResponse + android.os.SystemClock.elapsedRealtime() - NtpClock.lastSyncElapsed);
            return true;
        }
        
        return false;
    }

    @Override
    protected final boolean isSuccessful(Boolean result) { return result; }

}
