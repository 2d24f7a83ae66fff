/*
 * Base for the filter tabs: each subclass inflates its own preference XML and binds checkboxes to
 * shared filter state. onCreate reads four SettingItem extras from the launching intent, builds a
 * filter or value from each, then calls initPreferences so subclasses can set the checkboxes.
 * Between onResume and onPause the activity is registered as the SharedPreferences listener, so
 * onSharedPreferenceChanged in the subclass runs only while the tab is in the foreground.
 */
package com.onegravity.sudoku.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.SudokuManageListActivity;
import com.soltevik.core.util.ActivityHelper;
import com.soltevik.core.util.DifficultyFilter;
import com.soltevik.core.util.StateFilter;
import com.soltevik.core.util.TypeFilter;

public abstract class SudokuFilterTabActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected static final String TAG = SudokuFilterTabActivity.class.getSimpleName();

    /**
     * Each SettingItem is passed in the intent and names where the matching filter or flag is
     * stored; subclasses save to it after changing the value.
     */
    protected SettingItem stateSetting;
    protected DifficultyFilter difficultyFilter;
    protected SettingItem difficultySetting;
    protected TypeFilter typeFilter;
    protected SettingItem typeSetting;
    protected StateFilter stateFilter;
    protected boolean showEmptyFolders;
    protected SettingItem showEmptyFoldersSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this, true);
        // The layout is set before preferences are added, so the preference list goes into this
        // layout.
        ActivityHelper.setContentLayout(this, R.layout.tab_content_noads, null);

        // Preferences must be inflated before initPreferences, whose findPreference calls would
        // otherwise return null for every key.
        addPreferencesFromResource(getPreferencesResId());

        Intent intent = getIntent();

        // All four extras are read, whichever tab this is, so every subclass can use any field.
        stateSetting = (SettingItem) intent.getSerializableExtra(SudokuManageListActivity.SUDOKU_MANAGE_FILTER_STATE);
        stateFilter = new StateFilter(stateSetting);

        showEmptyFoldersSetting = (SettingItem) intent.getSerializableExtra(SudokuManageListActivity.SUDOKU_MANAGE_SHOW_EMPTY_FOLDERS);
        showEmptyFolders = SettingsUtil.getBoolean(showEmptyFoldersSetting);

        difficultySetting = (SettingItem) intent.getSerializableExtra(SudokuManageListActivity.SUDOKU_MANAGE_FILTER_DIFFICULTY);
        difficultyFilter = new DifficultyFilter(difficultySetting);

        typeSetting = (SettingItem) intent.getSerializableExtra(SudokuManageListActivity.SUDOKU_MANAGE_FILTER_TYPE);
        typeFilter = new TypeFilter(typeSetting);

        // Called last, once every filter and flag above exists, since subclasses read them here.
        initPreferences();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Registering here and unregistering in onPause pairs the two calls, so the listener is
        // never added twice for one instance.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.releaseViews(this, R.id.rootlayout);
    }

    /**
     * WORKAROUND for bug 19917
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        // The dummy entry is added before the superclass writes its own state, so the bundle
        // always has at least one entry.
        out.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(out);
    }

    /**
     * Resource id of the preference XML to inflate in onCreate.
     */
    protected abstract int getPreferencesResId();

    /**
     * Hook run at the end of onCreate; subclasses set checkbox states from the filters here.
     */
    protected abstract void initPreferences();

}
