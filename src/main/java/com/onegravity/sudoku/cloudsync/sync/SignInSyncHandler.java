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

    static void scheduleSyncTimer() {
        // A new SyncThrottle is registered on every call: 60 000 ms between loads with GCM, 10 000
        // ms without.
        Boolean cloudSyncAvailable = IoUtils.isGcmAvailable();
        if (cloudSyncAvailable) {
            GCMRegistration.startRegistration();
            EventBus.getDefault().register(new SyncThrottle(60 * 1000));
        } else {
            EventBus.getDefault().register(new SyncThrottle(10 * 1000));
        }
    }

    @Subscribe
    public final void onEvent(SignInEvent event) {
        switch (event.getStatus()) {
            case NewlySignedIn:
                // A new sign-in clears the four load/save timestamps and the sync flag before any
                // sync is queued.
                ProviderNames.reset();
                Settings.putLong(Setting.GAMES_LAST_LOADED, 0L, false);
                Settings.putLong(Setting.SETTINGS_LAST_LOADED, 0L, false);
                Settings.putLong(Setting.GAMES_LAST_SAVED, 0L, false);
                Settings.putLong(Setting.SETTINGS_LAST_SAVED, 0L, false);
                Settings.setSyncFlag(false);
                // SYNC_USER_ID gets its own service start, ahead of the load/save starts.
                CloudSyncManager.startSync(SyncOperation.SYNC_USER_ID);
                if (CloudSyncManager.canSyncGames()) {
                    // LOAD comes before SAVE within the same intent.
                    CloudSyncManager.startSync(SyncOperation.LOAD_GAMES, SyncOperation.SAVE_GAMES);
                }
                if (CloudSyncManager.canSyncSettings()) {
                    CloudSyncManager.startSync(SyncOperation.LOAD_SETTINGS, SyncOperation.SAVE_SETTINGS);
                }
                break;

            case SilentlySignedIn:
            case SignedIn:
                // Sign-ins that are not new only load; nothing is saved here.
                scheduleSyncTimer();
                CloudSyncManager.loadGames();
                CloudSyncManager.loadSettings();
                break;
        }
    }

}
