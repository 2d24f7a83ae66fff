/*
 * Look-and-feel settings tab built on SudokuSettingsTabActivity, with font, theme and grid line
 * items from getSettings and colour items from getColorSettings. applyThemeColors writes the light
 * or dark default of every colour item into stored settings. Within the tab, choosing a theme
 * passes each item's dark or light colour to its ColorPickerPreference on the screen.
 */
package com.onegravity.sudoku.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.onegravity.colorpicker.ColorPickerPreference;

import java.util.Arrays;
import java.util.List;

public class SudokuSettingsLNFActivity extends SudokuSettingsTabActivity {

    /**
     * Returned by getSettings; includes LNF_THEME, whose preference gets the extra listener in
     * onCreate.
     */
    static List fontOptions = Arrays.asList(SettingItem.LNF_THEME,
            SettingItem.LNF_DIGIT_FONT_TYPE,
            SettingItem.LNF_DIGIT_FONT_SIZE,
            SettingItem.LNF_DIGIT_FONT_STYLE,
            SettingItem.LNF_DIGIT_FONT_STYLE_GIVENS,
            SettingItem.LNF_PENCIL_MARKS_FONT_TYPE,
            SettingItem.LNF_PENCIL_MARKS_FONT_STYLE,
            SettingItem.LNF_PENCIL_MARKS_FONT_SIZE,
            SettingItem.LNF_OUTER_GRID_LINES,
            SettingItem.LNF_INNER_GRID_LINES);

    /**
     * Each item supplies a dark and a light default colour; both theme paths loop over this list,
     * so a new colour item takes part in theme switching once added here.
     */
    static List colorOptions = Arrays.asList(SettingItem.LNF_GRADIENT_START_COLOR,
            SettingItem.LNF_GRADIENT_END_COLOR,
            SettingItem.LNF_DIGIT_FONT_COLOR_GIVEN,
            SettingItem.LNF_DIGIT_FONT_COLOR_SOLVED,
            SettingItem.LNF_DIGIT_FONT_COLOR_WRONG,
            SettingItem.LNF_PENCIL_MARKS_FONT_COLOR,
            SettingItem.LNF_GRID_COLOR,
            SettingItem.LNF_SECONDARY_GRID_COLOR,
            SettingItem.LNF_INNER_GRID_COLOR,
            SettingItem.LNF_OUTER_GRID_COLOR,
            SettingItem.LNF_EXTRA_REGIONS_COLOR_1,
            SettingItem.LNF_EXTRA_REGIONS_COLOR_2,
            SettingItem.LNF_EXTRA_REGIONS_COLOR_3,
            SettingItem.LNF_EXTRA_REGIONS_COLOR_4,
            SettingItem.LNF_CELL_GIVEN_COLOR,
            SettingItem.LNF_CELL_SELECTED_COLOR,
            SettingItem.LNF_CELL_HIGHLIGHTED_COLOR,
            SettingItem.LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR,
            SettingItem.LNF_HINT_HIGHLIGHT_COLOR_1,
            SettingItem.LNF_HINT_HIGHLIGHT_COLOR_2,
            SettingItem.LNF_HINT_HIGHLIGHT_COLOR_3,
            SettingItem.LNF_HINT_REGION_COLOR_1,
            SettingItem.LNF_HINT_REGION_COLOR_2,
            SettingItem.LNF_HINT_REGION_COLOR_3,
            SettingItem.LNF_HINT_REMOVED_COLOR,
            SettingItem.LNF_HINT_LINK_COLOR,
            SettingItem.LNF_COLORING_COLOR_1,
            SettingItem.LNF_COLORING_COLOR_2,
            SettingItem.LNF_COLORING_COLOR_3,
            SettingItem.LNF_COLORING_COLOR_4,
            SettingItem.LNF_COLORING_COLOR_5);

    /**
     * Not returned by getSettings or getColorSettings.
     */
    static List gridOptions = Arrays.asList(SettingItem.LNF_HIGHLIGHT_COLORCHANGE,
            SettingItem.LNF_SHOW_GRID_MARGIN,
            SettingItem.LNF_SECONDARY_GRID);

    /**
     * Only the exact string dark picks dark colours; any other stored theme, including null, picks
     * light ones.
     */
    public static void applyThemeColors() {
        boolean isDark = "dark".equals(SettingsUtil.getString(SettingItem.LNF_THEME));
        for (SettingItem item : (List<SettingItem>) colorOptions) {
            int color = isDark ? item.getDarkColor() : item.getLightColor();
            // Each write passes false, and the single save after the loop stores all values
            // together.
            SettingsUtil.setInt(item, color, false);
        }
        // save the values changed above
        SettingsUtil.save();
    }

    /**
     * Set in onCreate and kept so the listener stays attached to this preference.
     */
    private ListPreference themePreference;

    @Override
    protected final List getSettings() {
        return fontOptions;
    }

    @Override
    protected final List getColorSettings() {
        return colorOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference is set from the stored setting so the list shows the theme actually in
        // use.
        String currentTheme = SettingsUtil.getString(SettingItem.LNF_THEME);
        // Cast and used without a null check, so the screen must contain the theme key as a
        // ListPreference.
        themePreference = (ListPreference) findPreference(SettingItem.LNF_THEME.getKey());
        themePreference.setValue(currentTheme);
        // The listener runs before the new theme value is stored and gets that value as newValue.
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // the new theme (Dark or Light)
                boolean useDarkTheme = "dark".equals(newValue.toString());

                // set the new colors (either dark or light theme)
                for (SettingItem item : (List<SettingItem>) colorOptions) {
                    // get light(ish) or dark(ish) colors
                    int color = useDarkTheme ? item.getDarkColor() : item.getLightColor();
                    // get color preference and set the new color
                    Preference colorPreference = findPreference(item.getKey());
                    // Items whose key is missing from the screen or is not a ColorPickerPreference
                    // are skipped; the rest receive the chosen colour through a(color).
                    if (colorPreference != null && colorPreference instanceof ColorPickerPreference) {
                        ((ColorPickerPreference) colorPreference).a(color);
                    }
                }
                // Returning true accepts the change, so the list stores the new theme value.
                return true;
            }
        });

    }
}
