package com.onegravity.sudoku;

import com.onegravity.sudoku.explainer.util.Settings;
import com.onegravity.sudoku.util.Preferences;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts for each test in place of SudokuApplication (by its name).
 * Preferences keeps the first SharedPreferences in static fields and the play screen sets the
 * static cell notation, which would outlive the test's application: each test starts without
 * them, as the app does.
 */
public class TestSudokuApplication extends SudokuApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		ReflectionHelpers.setStaticField(Preferences.class, "sharedPref", null);
		ReflectionHelpers.setStaticField(Preferences.class, "editor", null);
		Settings.setRCNotation(false);
	}
}
