/*
 * Shows checkboxes for puzzle play state plus a show-empty-folders switch, and keeps them in step
 * with state fields set up by SudokuFilterTabActivity. initPreferences checks each box from the
 * state filter and the stored show-empty-folders value. While the tab is resumed, a change to a
 * state box re-reads all three boxes into the filter and saves it, and the folder switch is
 * written to its own setting.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.R;
import com.soltevik.core.model.SudokuFilterValues.State;

public class SudokuFilterStateActivity extends SudokuFilterTabActivity {

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_filter_state;
    }

    @Override
    protected final void initPreferences() {

        // The key state_not_started maps to State.NOT_PLAYED; the pairing must match
        // applyStatePreference calls below.
        bindStatePreference("state_not_started", State.NOT_PLAYED);
        bindStatePreference("state_playing", State.PLAYING);
        bindStatePreference("state_solved", State.SOLVED);

        // showEmptyFolders was read from its setting in the base onCreate before this runs.
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("show_empty_folders");
        if (null != checkBoxPreference) {
            checkBoxPreference.setChecked(showEmptyFolders);
        }

    }

    private void bindStatePreference(String key, State state) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        if (preference != null) {
            preference.setChecked(stateFilter.contains(state));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("state_not_started") ||
                key.equals("state_playing") ||
                key.equals("state_solved")) {

            // All three state boxes are re-read, so the filter always mirrors the screen; a
            // missing stored value counts as unchecked.
            applyStatePreference(sharedPreferences, "state_not_started", State.NOT_PLAYED);
            applyStatePreference(sharedPreferences, "state_playing", State.PLAYING);
            applyStatePreference(sharedPreferences, "state_solved", State.SOLVED);

            stateFilter.save(stateSetting);

        }

        // This switch is not part of the state filter, so it is stored through SettingsUtil rather
        // than by stateFilter.save.
        if (key.equals("show_empty_folders")) {
            showEmptyFolders = sharedPreferences.getBoolean("show_empty_folders", false);
            SettingsUtil.setBoolean(showEmptyFoldersSetting, showEmptyFolders, true);
        }
    }

    private void applyStatePreference(SharedPreferences sharedPreferences, String key, State state) {
        if (sharedPreferences.getBoolean(key, false)) {
            stateFilter.add(state);
        } else {
            stateFilter.remove(state);
        }
    }
}
