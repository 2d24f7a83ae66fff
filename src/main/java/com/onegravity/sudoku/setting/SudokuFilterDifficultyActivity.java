/*
 * Shows one checkbox per puzzle difficulty and keeps them in step with the difficulty filter built
 * by SudokuFilterTabActivity. The base onCreate inflates the preference XML named by
 * getPreferencesResId, builds the filter from the intent, then calls initPreferences, which checks
 * each box whose difficulty the filter already contains. While the tab is resumed, a change to any
 * difficulty box copies every box back into the filter and saves it to the difficulty setting.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.R;
import com.soltevik.core.model.SudokuFilterValues.Difficulty;

public class SudokuFilterDifficultyActivity extends SudokuFilterTabActivity {

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_filter_difficulty;
    }

    @Override
    protected final void initPreferences() {

        // Each key must match a CheckBoxPreference key in settings_filter_difficulty, and the same
        // key and Difficulty pair must appear in onSharedPreferenceChanged, or a box shows one
        // value and writes another.
        bindDifficultyPreference("difficulty_very_easy", Difficulty.VERY_EASY);
        bindDifficultyPreference("difficulty_easy", Difficulty.EASY);
        bindDifficultyPreference("difficulty_moderate", Difficulty.MODERATE);
        bindDifficultyPreference("difficulty_advanced", Difficulty.ADVANCED);
        bindDifficultyPreference("difficulty_hard", Difficulty.HARD);
        bindDifficultyPreference("difficulty_very_hard", Difficulty.VERY_HARD);
        bindDifficultyPreference("difficulty_fiendish", Difficulty.FIENDISH);
        bindDifficultyPreference("difficulty_nightmare", Difficulty.NIGHTMARE);
        bindDifficultyPreference("difficulty_beyond_nightmare", Difficulty.BEYOND_NIGHTMARE);
        bindDifficultyPreference("difficulty_unknown", Difficulty.UNKNOWN);

    }

    /**
     * A key missing from the inflated screen is skipped, so the XML may leave out a difficulty
     * without a crash. A key bound to a different preference type would fail the cast.
     */
    private void bindDifficultyPreference(String key, Difficulty difficulty) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        if (preference != null) {
            preference.setChecked(difficultyFilter.contains(difficulty));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key not in this list, such as keys written by other tabs to the same
        // SharedPreferences, is ignored and leaves the filter unchanged.
        if (key.equals("difficulty_very_easy") ||
                key.equals("difficulty_easy") ||
                key.equals("difficulty_moderate") ||
                key.equals("difficulty_advanced") ||
                key.equals("difficulty_hard") ||
                key.equals("difficulty_very_hard") ||
                key.equals("difficulty_fiendish") ||
                key.equals("difficulty_nightmare") ||
                key.equals("difficulty_beyond_nightmare") ||
                key.equals("difficulty_unknown")) {

            // All ten boxes are re-read, not just the changed one, so the filter always matches
            // the whole screen; a key with no stored value reads as false and its difficulty is
            // removed.
            applyDifficultyPreference(sharedPreferences, "difficulty_very_easy", Difficulty.VERY_EASY);
            applyDifficultyPreference(sharedPreferences, "difficulty_easy", Difficulty.EASY);
            applyDifficultyPreference(sharedPreferences, "difficulty_moderate", Difficulty.MODERATE);
            applyDifficultyPreference(sharedPreferences, "difficulty_advanced", Difficulty.ADVANCED);
            applyDifficultyPreference(sharedPreferences, "difficulty_hard", Difficulty.HARD);
            applyDifficultyPreference(sharedPreferences, "difficulty_very_hard", Difficulty.VERY_HARD);
            applyDifficultyPreference(sharedPreferences, "difficulty_fiendish", Difficulty.FIENDISH);
            applyDifficultyPreference(sharedPreferences, "difficulty_nightmare", Difficulty.NIGHTMARE);
            applyDifficultyPreference(sharedPreferences, "difficulty_beyond_nightmare", Difficulty.BEYOND_NIGHTMARE);
            applyDifficultyPreference(sharedPreferences, "difficulty_unknown", Difficulty.UNKNOWN);

            // Saved once after all ten updates, so one save covers one user change.
            difficultyFilter.save(difficultySetting);

        }
    }

    private void applyDifficultyPreference(SharedPreferences sharedPreferences, String key, Difficulty difficulty) {
        if (sharedPreferences.getBoolean(key, false)) {
            difficultyFilter.add(difficulty);
        } else {
            difficultyFilter.remove(difficulty);
        }
    }

}
