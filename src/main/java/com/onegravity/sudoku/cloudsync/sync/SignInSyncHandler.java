/*
 * Handles sign-in events on the EventBus after CloudSyncManager.registerSignInListener registers
 * it. A new sign-in clears the load and save timestamps and the sync flag, syncs the user id and
 * runs full load-and-save passes. A silent or regular sign-in installs the throttle that reloads
 * on activity events, then loads at once. Other statuses are ignored.
 */
package com.onegravity.sudoku.cloudsync.sync;

import com.app.shared.providers.ProviderNames;
import com.app.lib.cloud.SignInEvent;
import com.app.shared.util.IoUtils;
import com.onegravity.sudoku.cloudsync.sync.gcm.GCMRegistration;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

final class SignInSyncHandler {

    private static SyncThrottle syncThrottle;

    static void scheduleSyncTimer() {
        // A new SyncThrottle replaces the one from the previous call: 60 000 ms between loads with
        // GCM, 10 000 ms without.
        Boolean gcmAvailable = IoUtils.isGcmAvailable();
        // Unregistering first keeps a single throttle on the bus, so activity events never trigger
        // duplicate loads.
        if (syncThrottle != null) {
            EventBus.getDefault().unregister(syncThrottle);
        }
        if (gcmAvailable) {
            GCMRegistration.startRegistration();
            syncThrottle = new SyncThrottle(60 * 1000);
        } else {
            syncThrottle = new SyncThrottle(10 * 1000);
        }
        EventBus.getDefault().register(syncThrottle);
    }

    @Subscribe
    public final void onEvent(SignInEvent event) {
        switch (event.getStatus()) {
            case NewlySignedIn:
                ProviderNames.reset();
                Settings.putLong(Setting.GAMES_LAST_LOADED, 0L, false);
                Settings.putLong(Setting.SETTINGS_LAST_LOADED, 0L, false);
                Settings.putLong(Setting.GAMES_LAST_SAVED, 0L, false);
                Settings.putLong(Setting.SETTINGS_LAST_SAVED, 0L, false);
                Settings.setSyncFlag(false);
                // The user-id sync is a separate intent sent before the load and save requests.
                CloudSyncManager.startSync(SyncOperation.SYNC_USER_ID);
                if (CloudSyncManager.canSyncGames()) {
                    CloudSyncManager.startSync(SyncOperation.LOAD_GAMES, SyncOperation.SAVE_GAMES);
                }
                if (CloudSyncManager.canSyncSettings()) {
                    CloudSyncManager.startSync(SyncOperation.LOAD_SETTINGS, SyncOperation.SAVE_SETTINGS);
                }
                break;

            // These cases start the throttle; the NewlySignedIn case does not, so no periodic
            // reloads follow it until a later sign-in event.
            case SilentlySignedIn:
            case SignedIn:
                scheduleSyncTimer();
                CloudSyncManager.loadGames();
                CloudSyncManager.loadSettings();
                break;
        }
    }

}
