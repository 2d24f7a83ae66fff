/*
 * Reloads games and settings on each activity event once the minimum interval has passed since the
 * last load of that kind, timed with NtpClock.now.
 */
package com.onegravity.sudoku.cloudsync.sync;

import com.onegravity.sudoku.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

final class SyncThrottle {

    private final long minIntervalMillis;

    /**
     * Static, so the timestamps survive when SignInSyncHandler replaces the throttle; because they
     * start at 0, the first event loads.
     */
    private static long lastGamesLoad;
    private static long lastSettingsLoad;

    SyncThrottle(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * Trigger game/settings load in the background, but only if at least minIntervalMillis
     * have elapsed since the previous load.
     */
    @Subscribe
    public final void onEvent(BaseActivity.ActivityEvent event) {
        if (shouldLoad(SyncOperation.LOAD_GAMES)) {
            CloudSyncManager.loadGames();
            lastGamesLoad = NtpClock.now();
        }
        if (shouldLoad(SyncOperation.LOAD_SETTINGS)) {
            CloudSyncManager.loadSettings();
            lastSettingsLoad = NtpClock.now();
        }
    }

    private boolean shouldLoad(SyncOperation operation) {
        boolean load = false;
        if (operation == SyncOperation.LOAD_GAMES) {
            long elapsed = NtpClock.now() - lastGamesLoad;
            // With a 10 000 ms interval and a load at T, an event at T+8000 is skipped and one at
            // T+12000 loads.
            load = elapsed >= minIntervalMillis;
        }
        else if (operation == SyncOperation.LOAD_SETTINGS) {
            long elapsed = NtpClock.now() - lastSettingsLoad;
            load = elapsed >= minIntervalMillis;
        }
        return load;
    }

}
