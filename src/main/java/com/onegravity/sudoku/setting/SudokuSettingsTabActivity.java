package com.onegravity.sudoku.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.app.common.activity.ActionExecutor;
import com.app.common.activity.ActivityHelper;
import com.onegravity.colorpicker.ColorPickerPreference;
import com.onegravity.sudoku.R;

import java.util.List;

public abstract class SudokuSettingsTabActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Extra keys are prefixed with the package name so they don't clash with other extras.
	 */
	private static final String packageName = SudokuSettingsTabActivity.class.getPackage().getName();

	public static final String settingPreferenceExtra = packageName + "_setting_preference";

	public static final String actionExecutorExtra = packageName + "_action_executor";

	protected ActionExecutor actionExecutor;

	
	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	// Overriding methods

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set theme
		ActivityHelper.applyTheme(this, ActivityHelper.currentTheme());

		Intent intent = getIntent();
		
		// get the action executor from the intent's extra data
		actionExecutor = (ActionExecutor) intent.getSerializableExtra(actionExecutorExtra);

		// now we can set the tab content view 
		ActivityHelper.setTabContentView(this, R.layout.tab_content, actionExecutor);
		
		// set up the action bar (if present) after the tab content view has been set
		ActivityHelper.setupActionBar(this, false);
		
		// load the preferences from an XML resource
		int preferenceId = intent.getIntExtra(settingPreferenceExtra, R.xml.settings_general);
		// Without the extra, the general settings are loaded. This must happen before the title
		// loop below, since findPreference only sees preferences already added.
		addPreferencesFromResource(preferenceId); 

		// add the current values (if present) to the entries of the setting item 
		List<SettingItem> settings = getSettings();
		for (SettingItem setting : settings) {
			appendEntryToTitle(setting);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.onResume(this);
		// The listener is active only while resumed and is removed in onPause. onCreate has
		// already set the starting titles.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityHelper.onPause(this);
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityHelper.onDestroy(this);
		List<SettingItem> colorSettings = getColorSettings();
		for (SettingItem item : colorSettings) {
			Preference pref = findPreference(item.getKey());
			// Only color pickers get the destroy notification. Missing keys and other preference
			// types are ignored.
			if (pref != null && pref instanceof ColorPickerPreference) {
				((ColorPickerPreference) pref).onActivityDestroy();
			}
		}
		ActivityHelper.releaseViews(this, R.id.rootlayout);
	} 
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// WORKAROUND for bug 19917
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");  
	    super.onSaveInstanceState(outState);
	}

	
	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	// Convenience methods
	
	/** 
	 * If a user has selected a value from a ListPreference we attach this value to the preference title.
	 * The regular ListPrference gives a user only a summary that appears below the title. 
	 */
	private void appendEntryToTitle(SettingItem setting) {
		// get current title
		ListPreference pref = (ListPreference) findPreference(setting.getKey());
		// A setting whose key is not on the loaded screen gives null here and is skipped.
		if (pref == null) { 
			return;
		}
		String title = pref.getTitle().toString();

		// remove from the title first (in case a setting got deleted)
		int index = title.lastIndexOf(":");
		// The part from the last colon on is treated as the previously appended entry, so repeated
		// calls keep a single entry, e.g. "Theme: Dark" becomes "Theme", then "Theme: Light".
		title = index == -1 ? title : title.substring(0, index);

		// add the current entry to the preference's title
		CharSequence selectedValue = pref.getEntry();
		// With no current entry, for instance when the stored value matches none of the entries,
		// only the bare title is left.
		title += (selectedValue == null ? "" : ": " + selectedValue);
		pref.setTitle(title);
	}

	
	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	// Event handling methods
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from request code 0 plays the zoom transition.
		case 0 : 
			ActivityHelper.overrideTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		}
	}
	
	/** 
	 * {@link Preference.OnPreferenceClickListener} interface method
	 * 
	 * Called when a Preference is clicked. 
	 * @return true if the click was handled. 
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the click to the default preference handling.
		return false;
	}
	
	/**
	 * Called when a shared preference is changed. 
	 * In case one of the settings is a ListPreference we update its title to the preferences new value.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		List<SettingItem> settings = getSettings();
		for (SettingItem setting : settings) {
			if (key.equals(setting.getKey())) {
				appendEntryToTitle(setting);
			}
		}
	}
	
	
	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	// methods required in sub classes
	
	protected abstract List getSettings();

	/**
	 * Both lists must hold only SettingItem elements, because the loops cast each element and
	 * would throw ClassCastException otherwise.
	 */
	protected abstract List getColorSettings();
	
	
	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	
	protected static final String tag = SudokuSettingsTabActivity.class.getSimpleName();
}
