package com.onegravity.sudoku.util;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.SudokuApplication;

/**
 * Every value comes from the application's resources or preferences, so SudokuApplication must
 * have a context before any call.
 */
public class Config {
	
	/**
	 * Is this the plus version? 
	 * 
	 * @return result true if this is the plus version
	 */
	public static boolean isPlusVersion() {
		// A boolean resource, so the value is fixed by the build and never changes at runtime.
		return SudokuApplication.getContext().getResources().getBoolean(R.bool.IS_PLUS_VERSION);
	}

	/**
	 * Do I have an upgrade?
	 * 
	 * @return result true if the ad supported version was upgraded to the plus version
	 */
	public static boolean isUpgraded() {
		// Unlike isPlusVersion(), this comes from stored preferences and can change while the app
		// runs.
		return Preferences.getBoolean(Setting.IS_UPGRADED);
	}
	
	/**
	 * Get the app's name.
	 * 
	 * @return result The name of the app
	 */
	public static String getAppName() {
		// The upgraded flag decides which of the two name resources is used.
		return SudokuApplication.getContext().getResources().getString(isUpgraded() 
				? R.string.app_name_upgraded 
				: R.string.app_name);
	}

	/**
	 * Get the database path on the SD card.
	 * 
	 * @return result The database path on the SD card
	 */
	public static String getDBPath_SDCard() {
		return SudokuApplication.getContext().getResources().getString(R.string.database_path_sdcard);
	}

	/**
	 * Get the app's version.
	 * 
	 * @return result The version of the app
	 */
	public static String getAppVersion() {
		return SudokuApplication.getContext().getResources().getString(R.string.app_version);
	}

	/**
	 * Get the MIME type.
	 * 
	 * @return result The MIME type
	 */
	public static String getMimeType() {
		return SudokuApplication.getContext().getResources().getString(R.string.MIME_TYPE);
	}

	/** Get the name of the default activity.
	 * @return result Name of the default activity
	 */
	public static String getDefaultActivity() {
		return SudokuApplication.getContext().getResources().getString(R.string.default_activity);
	}

	/**
	 * Should the capturing of screenshots be separated by a version specific folder name?
	 * 
	 * @return result true if a separate capture folder name should be used for this version
	 */
	public static boolean usesCaptureFolder() {
		return SudokuApplication.getContext().getResources().getBoolean(R.bool.USES_CAPTURE_FOLDER);
	}

	/**
	 * Run in fullscreen mode.
	 * 
	 * @return result true the app runs in full-screen mode
	 */
	public static boolean runsInFullScreen() {
		// Upgraded installs read a separate resource, so their full-screen default can differ from
		// the ad supported one.
		return SudokuApplication.getContext().getResources().getBoolean(isUpgraded() 
				? R.bool.RUNS_IN_FULL_SCREEN_UPGRADED 
				: R.bool.RUNS_IN_FULL_SCREEN);
	}

	/**
	 * Return the number of predefined sudokus. 
	 * 
	 * @return result The number of predefined sudokus
	 */	
	public static int getNrOfPredefinedSudokus() {
		return SudokuApplication.getContext().getResources().getInteger(R.integer.PREDEFINED_SUDOKUS);
	}

}
