/*
 * Shows one checkbox per puzzle type group and keeps them in step with the type filter built by
 * SudokuFilterTabActivity. initPreferences checks each box from the filter and disables every
 * variant box unless SudokuTypeUtil reports variants enabled; only the normal box is always
 * enabled. While resumed, a change to a normal or normal-variant box re-reads all eight boxes into
 * the filter, while the jigsaw box adds or removes seven jigsaw types together; either path then
 * saves the filter.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.onegravity.sudoku.R;
import com.soltevik.core.model.SudokuFilterValues.Type;
import com.soltevik.core.util.SudokuTypeUtil;

public class SudokuFilterTypeActivity extends SudokuFilterTabActivity {

    @Override
    protected final int getPreferencesResId() {
        return R.xml.settings_filter_type;
    }

    @Override
    protected final void initPreferences() {

        // Read once per onCreate; a later change to this flag does not update the boxes until the
        // tab is recreated.
        boolean variantsEnabled = SudokuTypeUtil.areVariantsEnabled();

        // normal
        bindTypePreference("sudoku_type_normal", Type.NORMAL, true);

        // jigsaw
        bindTypePreference("sudoku_type_jigsaw", Type.JIGSAW, variantsEnabled);

        // With variants disabled these boxes still show their stored checked state but cannot be
        // toggled.
        bindTypePreference("sudoku_type_normal_asterisk", Type.NORMAL_ASTERISK, variantsEnabled);
        bindTypePreference("sudoku_type_normal_centerdot", Type.NORMAL_CENTERDOT, variantsEnabled);
        bindTypePreference("sudoku_type_normal_color", Type.NORMAL_COLOR, variantsEnabled);
        bindTypePreference("sudoku_type_normal_hyper", Type.NORMAL_HYPER, variantsEnabled);
        bindTypePreference("sudoku_type_normal_percent", Type.NORMAL_PERCENT, variantsEnabled);
        bindTypePreference("sudoku_type_normal_x", Type.NORMAL_X, variantsEnabled);

    }

    /**
     * enabled only controls whether the user can tap the box; the checked state always comes from
     * the filter.
     */
    private void bindTypePreference(String key, Type type, boolean enabled) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        if (preference != null) {
            preference.setChecked(typeFilter.contains(type));
            preference.setEnabled(enabled);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // sudoku_type_jigsaw is not in this list; it is handled by the separate branch below.
        if (key.equals("sudoku_type_normal") ||
                key.equals("sudoku_type_normal_asterisk") ||
                key.equals("sudoku_type_normal_centerdot") ||
                key.equals("sudoku_type_normal_color") ||
                key.equals("sudoku_type_normal_hyper") ||
                key.equals("sudoku_type_normal_percent") ||
                key.equals("sudoku_type_normal_x")) {

            // Every box is re-read; a missing stored value reads false and removes the type, so
            // the filter follows the whole screen.
            applyTypePreference(sharedPreferences, "sudoku_type_normal", Type.NORMAL);
            // Here the jigsaw box maps to Type.JIGSAW alone; the other six jigsaw types are
            // changed only by the branch below.
            applyTypePreference(sharedPreferences, "sudoku_type_jigsaw", Type.JIGSAW);

            applyTypePreference(sharedPreferences, "sudoku_type_normal_asterisk", Type.NORMAL_ASTERISK);
            applyTypePreference(sharedPreferences, "sudoku_type_normal_centerdot", Type.NORMAL_CENTERDOT);
            applyTypePreference(sharedPreferences, "sudoku_type_normal_color", Type.NORMAL_COLOR);
            applyTypePreference(sharedPreferences, "sudoku_type_normal_hyper", Type.NORMAL_HYPER);
            applyTypePreference(sharedPreferences, "sudoku_type_normal_percent", Type.NORMAL_PERCENT);
            applyTypePreference(sharedPreferences, "sudoku_type_normal_x", Type.NORMAL_X);

            // save the filter
            typeFilter.save(typeSetting);
        }

        // the jigsaw preference switches all jigsaw types at once
        if (key.equals("sudoku_type_jigsaw")) {
            // Checking the box adds seven types, for example JIGSAW through JIGSAW_X; unchecking
            // removes the same seven.
            if (sharedPreferences.getBoolean(key, false)) {
                typeFilter.add(Type.JIGSAW);
                typeFilter.add(Type.JIGSAW_ASTERISK);
                typeFilter.add(Type.JIGSAW_CENTERDOT);
                typeFilter.add(Type.JIGSAW_COLOR);
                typeFilter.add(Type.JIGSAW_HYPER);
                typeFilter.add(Type.JIGSAW_PERCENT);
                typeFilter.add(Type.JIGSAW_X);
            } else {
                typeFilter.remove(Type.JIGSAW);
                typeFilter.remove(Type.JIGSAW_ASTERISK);
                typeFilter.remove(Type.JIGSAW_CENTERDOT);
                typeFilter.remove(Type.JIGSAW_COLOR);
                typeFilter.remove(Type.JIGSAW_HYPER);
                typeFilter.remove(Type.JIGSAW_PERCENT);
                typeFilter.remove(Type.JIGSAW_X);
            }

            // save the filter
            typeFilter.save(typeSetting);
        }
    }

    /**
     * Adds the type when the box is checked and removes it otherwise, so applying the same value
     * twice leaves the filter unchanged.
     */
    private void applyTypePreference(SharedPreferences sharedPreferences, String key, Type type) {
        if (sharedPreferences.getBoolean(key, false)) {
            typeFilter.add(type);
        } else {
            typeFilter.remove(type);
        }
    }

}
