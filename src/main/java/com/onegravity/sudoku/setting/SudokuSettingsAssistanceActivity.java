/*
 * Assistance settings tab built on SudokuSettingsTabActivity, which receives its item lists from
 * getSettings and getColorSettings. After the base onCreate, it looks up the auto pencil list and
 * the initial pencil marks checkbox and disables the checkbox whenever the auto pencil mode is
 * AUTO_SET. The same rule is applied again each time the auto pencil key changes.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.soltevik.core.input.AutoPencilMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SudokuSettingsAssistanceActivity extends SudokuSettingsTabActivity {
    /**
     * Both references are set once in onCreate and reused by the change handler.
     */
    private ListPreference autoPencilPreference;
    private CheckBoxPreference initialPencilPreference;

    /**
     * Returned by getSettings; emptyOptions is returned by getColorSettings.
     */
    static List pencilModeOptions = Arrays.asList(
        SettingItem.AUTO_PENCIL_MODE,
        SettingItem.CHECK_FUNCTION_MODE,
        SettingItem.HIGHLIGHT_ERRORS,
        SettingItem.HIGHLIGHT_SELECTED_DIGIT);

    static List emptyOptions = Collections.emptyList();

    static List assistanceOptions = Arrays.asList(
        SettingItem.ASSISTANCE,
        SettingItem.INITIAL_PENCIL_MARKS,
        SettingItem.HIGHLIGHT_COMPLETED,
        SettingItem.HIGHLIGHT_FULLCELL_4_PENCILMARKS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lookups are cast and used without null checks, so the screen must contain both keys
        // with these preference types.
        autoPencilPreference = (ListPreference) getPreferenceScreen().findPreference(
            SettingItem.AUTO_PENCIL_MODE.getKey());
        initialPencilPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
            SettingItem.INITIAL_PENCIL_MARKS.getKey());

        String value = autoPencilPreference.getValue();
        // Compared by enum name: if the list value is the string AUTO_SET the checkbox is
        // disabled, and any other value enables it. A null value would throw here.
        initialPencilPreference.setEnabled(!value.equals(AutoPencilMode.AUTO_SET.name()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The superclass handler runs first so its own processing of the key happens before the
        // enable state is updated.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals(SettingItem.AUTO_PENCIL_MODE.getKey())) {
            // Reads the value from the ListPreference, which already holds the new selection when
            // this listener fires.
            String value = autoPencilPreference.getValue();
            initialPencilPreference.setEnabled(!value.equals(AutoPencilMode.AUTO_SET.name()));
        }
    }

    @Override
    protected final List getSettings() {
        return pencilModeOptions;
    }

    @Override
    protected final List getColorSettings() {
        return emptyOptions;
    }

}
