/*
 * Settings screen built from the R.xml.settings preference resource, in which several list
 * settings show their current choice after a colon in their title. The activity listens for
 * preference changes only between onResume and onPause. Each change refreshes the matching title,
 * and orientation and screen mode changes are reapplied to the activity at once. The initial
 * pencil marks checkbox is disabled while the auto-pencil mode is AUTO_SET. A help menu item opens
 * a dialog that loads a bundled HTML page.
 */
package com.onegravity.sudoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.onegravity.sudoku.game.state.AutoPencilMode;
import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

/**
 * This activity allows the user to:
 * <ul>
 * <li>change the screen orientation 
 * <li>change the screen mode
 * </ul>
 */
public class SudokuSettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
    /**
     * Filename of the help html file
     */
    private static final String HELP_LOCATION = "file:///android_asset/help_settings.html";

    /**
     * ID of the help dialog
     */
    private static final int DIALOG_HELP = 99;

    private String loggerTag;

    /**
     * Kept as fields so that the change listener can read the auto-pencil mode again and update
     * the checkbox's enabled state.
     */
    private ListPreference autoPencilModePreference;
    private CheckBoxPreference startupPencilMarksPreference; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loggerTag = getClass().getSimpleName();
        Logger.v(loggerTag, "onCreate() called");

        Helper.initializeActivity(this);

        Helper.setContentView(this, R.layout.settings);

        // The XML preferences must be added before any findPreference call, because those lookups
        // return the views created here.
        addPreferencesFromResource(R.xml.settings);

        // setSettingTitle casts to ListPreference, so only settings backed by a list preference
        // are passed to it.
        setSettingTitle(Setting.ORIENTATION);
        setSettingTitle(Setting.SCREENMODE);
        setSettingTitle(Setting.INPUT_METHOD);
        setSettingTitle(Setting.AUTO_PENCIL_MODE);
        setSettingTitle(Setting.CHECK_FUNCTION_MODE);
        setSettingTitle(Setting.HIGHLIGHT_ERRORS);
        setSettingTitle(Setting.HIGHLIGHT_SELECTED_DIGIT);

        boolean hintFunctionalityEnabled = true;
        CheckBoxPreference hintBtnPreference = (CheckBoxPreference) findPreference(Setting.HINT_BUTTON.key());
        hintBtnPreference.setEnabled(hintFunctionalityEnabled);
        // The checkbox's checked state is loaded from the stored hint-button setting through
        // Preferences.
        hintBtnPreference.setChecked(Preferences.getBoolean(Setting.HINT_BUTTON));

        // initial pencil marks can't be chosen if the auto-pencil mode sets them automatically
        autoPencilModePreference = (ListPreference) getPreferenceScreen().findPreference(Setting.AUTO_PENCIL_MODE.key());
        startupPencilMarksPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(Setting.INITIAL_PENCIL_MARKS.key());
        String autoPencilMode = autoPencilModePreference.getValue();
        // The stored list value is compared with the enum constant's name, so the entry values in
        // the XML must spell AUTO_SET exactly.
        startupPencilMarksPreference.setEnabled(!autoPencilMode.equals(AutoPencilMode.AUTO_SET.name()));

        Helper.setupAdNetwork(this);
    }

    @Override
    protected void onResume() {
        Logger.v(loggerTag, "onResume() called");
        super.onResume();
        // Registered here and unregistered in onPause, so only changes made while the screen is in
        // the foreground are handled.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        Helper.resumeAdNetwork(this);
    }

    @Override
    protected void onPause() {
        Logger.v(loggerTag, "onPause() called");
        super.onPause();

        Helper.pauseAdNetwork(this);

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.v(loggerTag, "onDestroy() called");
        super.onDestroy();

        Helper.unbindReferences(this, R.id.rootlayout);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // update the screen orientation
        if (key.equals(Setting.ORIENTATION.key())) {
            // Reapplies the new orientation or screen mode to this screen right away, then
            // refreshes the title.
            Helper.initializeActivity(this);
            setSettingTitle(Setting.ORIENTATION);
        }

        // update the screen mode
        else if (key.equals(Setting.SCREENMODE.key())) {
            Helper.initializeActivity(this);
            setSettingTitle(Setting.SCREENMODE);
        }

        // update the input method
        else if (key.equals(Setting.INPUT_METHOD.key())) {
            setSettingTitle(Setting.INPUT_METHOD);
        }

        // update the auto-pencil mode
        else if (key.equals(Setting.AUTO_PENCIL_MODE.key())) {
            // Reads the new value from the cached preference, not from sharedPreferences. Choosing
            // AUTO_SET disables the initial pencil marks checkbox, and choosing any other mode
            // enables it.
            String autoPencilMode = autoPencilModePreference.getValue();
            startupPencilMarksPreference.setEnabled(!autoPencilMode.equals(AutoPencilMode.AUTO_SET.name()));
            setSettingTitle(Setting.AUTO_PENCIL_MODE);
        }

        // update the check function mode
        else if (key.equals(Setting.CHECK_FUNCTION_MODE.key())) {
            setSettingTitle(Setting.CHECK_FUNCTION_MODE);
        }

        // update highlighting errors
        else if (key.equals(Setting.HIGHLIGHT_ERRORS.key())) {
            setSettingTitle(Setting.HIGHLIGHT_ERRORS);
        }

        // update highlighting selected digits
        else if (key.equals(Setting.HIGHLIGHT_SELECTED_DIGIT.key())) {
            setSettingTitle(Setting.HIGHLIGHT_SELECTED_DIGIT);
        }
    }

    /**
     * Appends the selected entry of the setting's ListPreference to its title
     * 
     * @param setting The setting to update
     */
    private void setSettingTitle(Setting setting) {
        String key = setting.key();
        ListPreference lp = (ListPreference) findPreference(key);
        String title = lp.getTitle().toString();
        CharSequence entry = lp.getEntry();
        // Everything from the last colon onward is replaced, so repeated calls do not stack
        // entries. For example, "Orientation: Portrait" with the entry "Landscape" becomes
        // "Orientation: Landscape".
        int index = title.lastIndexOf(":");
        // With no entry selected (null), only the base title before the colon remains.
        title = (index == -1 ? title : title.substring(0, index)) + (entry == null ? "" : ": " + entry);
        lp.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.v(loggerTag, "onCreateOptionsMenu() called");
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.v(loggerTag, "onOptionsItemSelected() called");
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_help:
                // showDialog builds the dialog through onCreateDialog on first use only, and calls
                // onPrepareDialog every time the dialog is shown.
                showDialog(DIALOG_HELP);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            // main help context screen
            case DIALOG_HELP:
                // Only the dialog frame is created here. Its HTML content is loaded in
                // onPrepareDialog.
                dialog = Helper.createHTMLDialog(this, R.string.help_main_title);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_HELP:
                WebView webView = (WebView) dialog.findViewById(R.id.webView);
                // The help page is loaded each time the dialog opens, so a reused dialog still
                // shows the page from the top.
                webView.loadUrl(HELP_LOCATION);
                break;
            default:
                // dialog not known
        }
    }
}
