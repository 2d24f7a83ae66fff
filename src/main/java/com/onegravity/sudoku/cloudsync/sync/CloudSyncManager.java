/*
 * Checks the user's sync settings and the active provider's sign-in state, then passes sync
 * requests to CloudSyncService as an array of SyncOperation values in one intent. Each load and
 * save method first runs the matching canSync check and does nothing when it fails. GCM
 * availability is queried once and cached for both GCM methods.
 */
package com.onegravity.sudoku.cloudsync.sync;

import android.content.Context;
import android.content.Intent;

import com.app.lib.cloud.CloudProvider;
import com.app.lib.cloud.ProviderRegistry;
import com.app.shared.util.IoUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.cloudsync.sync.gcm.GcmMessenger;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.Settings;

import org.greenrobot.eventbus.EventBus;

public final class CloudSyncManager {

    /**
     * Null until registerGcm or unregisterGcm first runs; after that the cached answer is reused
     * and never queried again.
     */
    private static Boolean gcmAvailable;

    public static void registerSignInListener() {
        EventBus.getDefault().register(new SignInSyncHandler());
    }

    public static void registerGcm() {
        if (gcmAvailable == null) {
            gcmAvailable = IoUtils.isGcmAvailable();
        }
        if (gcmAvailable) {
            GcmMessenger.sendGamesMessage();
        }
    }

    public static void unregisterGcm() {
        if (gcmAvailable == null) {
            gcmAvailable = IoUtils.isGcmAvailable();
        }
        if (gcmAvailable) {
            GcmMessenger.sendSettingsMessage();
        }
    }

    /**
     * Games calls need cloud sync, puzzle sync and a signed-in active provider; settings calls
     * need settings sync instead of puzzle sync.
     */
    public static void loadGames() {
        if (canSyncGames()) {
            startSync(SyncOperation.LOAD_GAMES);
        }
    }

    public static void saveGames() {
        if (canSyncGames()) {
            startSync(SyncOperation.SAVE_GAMES);
        }
    }

    public static void loadSettings() {
        if (canSyncSettings()) {
            startSync(SyncOperation.LOAD_SETTINGS);
        }
    }

    public static void saveSettings() {
        if (canSyncSettings()) {
            startSync(SyncOperation.SAVE_SETTINGS);
        }
    }

    /**
     * Several operations go in one intent under the OPERATIONS extra, so one call can request a
     * load and a save together.
     */
    static void startSync(SyncOperation... operations) {
        Context context = SudokuApplication.getAppContext();
        Intent service = new Intent(context, CloudSyncService.class).putExtra("OPERATIONS", operations);
        context.startService(service);
    }

    /**
     * The setting switches are checked first; a null active provider gives false rather than an
     * exception.
     */
    public static boolean canSyncGames() {
        CloudProvider provider = ProviderRegistry.getActiveProvider();
        return Settings.getBoolean(Setting.CLOUD_SYNC_ENABLED) &&
                Settings.getBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED) &&
                provider != null && provider.isSignedIn();
    }

    public static boolean canSyncSettings() {
        CloudProvider provider = ProviderRegistry.getActiveProvider();
        return Settings.getBoolean(Setting.CLOUD_SYNC_ENABLED) &&
                Settings.getBoolean(Setting.CLOUD_SYNC_SETTINGS_ENABLED) &&
                provider != null && provider.isSignedIn();
    }

}
