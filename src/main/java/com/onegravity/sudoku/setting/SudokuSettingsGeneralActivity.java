/*
 * General settings tab built on SudokuSettingsTabActivity. getSettings supplies the orientation,
 * screen mode and input method items and getColorSettings supplies the touch highlight colour.
 * After the superclass handles a change, any change to orientation or either screen mode
 * re-applies the screen settings to this activity at once.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;

import com.soltevik.core.util.ActivityHelper;

import java.util.Arrays;
import java.util.List;

public class SudokuSettingsGeneralActivity extends SudokuSettingsTabActivity {

    /**
     * Returned by getSettings.
     */
    static List orientationOptions = Arrays.asList(
            SettingItem.ORIENTATION,
            SettingItem.SCREENMODE_PORTRAIT,
            SettingItem.SCREENMODE_LANDSCAPE,
            SettingItem.INPUT_METHOD);

    /**
     * Returned by getColorSettings.
     */
    static List touchColorOptions = Arrays.asList(SettingItem.HIGHLIGHT_CELL_ON_TOUCH_COLOR);

    /**
     * Not returned by getSettings or getColorSettings.
     */
    static List generalOptions = Arrays.asList(
            SettingItem.LEFTY_PLAYER,
            SettingItem.USE_7X2_KEYPAD,
            SettingItem.STAY_AWAKE,
            SettingItem.GAME_STATISTICS,
            SettingItem.GAME_TIME,
            SettingItem.PROTECT_CELLS,
            SettingItem.DOUBLE_TAP,
            SettingItem.HIGHLIGHT_CELL_ON_TOUCH,
            SettingItem.TOGGLE_COLORING,
            SettingItem.SOUND_BUTTON,
            SettingItem.SOUND_BOARD,
            SettingItem.HAPTIC_BUTTON,
            SettingItem.HAPTIC_BOARD);

    @Override
    protected final List getSettings() {
        return orientationOptions;
    }

    @Override
    protected final List getColorSettings() {
        return touchColorOptions;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The superclass handles the change first, so the new value is processed before the screen
        // settings are read.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // apply the screen settings if orientation or screen mode changed
        if (key.equals(SettingItem.ORIENTATION.getKey()) ||
            key.equals(SettingItem.SCREENMODE_PORTRAIT.getKey()) ||
            key.equals(SettingItem.SCREENMODE_LANDSCAPE.getKey())) {
            // Input method is in the same list but is not checked here, so changing it does not
            // re-apply screen settings.
            ActivityHelper.applyScreenSettings(this, ActivityHelper.getScreenSettings());
        }
    }
}
