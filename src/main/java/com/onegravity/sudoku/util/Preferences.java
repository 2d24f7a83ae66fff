/*
 * Keeps one process-wide SharedPreferences and one shared Editor, both set by initialize, which
 * must run before any other method. Reads go through Setting keys and their defaults. Writes are
 * staged in the shared editor and persist only when some write passes commit = true, and that
 * commit also saves any earlier uncommitted writes.
 */
package com.onegravity.sudoku.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The Preferences class contains put/get/remove methods for preferences of all kind
 */
public class Preferences {

	private static SharedPreferences sharedPref;
	
	private static SharedPreferences.Editor editor; 
	
	public static void initialize(Context context) {
		// Only the first call takes effect; once both fields are set, later contexts are ignored.
		sharedPref = (sharedPref != null ? sharedPref : PreferenceManager.getDefaultSharedPreferences(context));
		editor = (editor != null ? editor : sharedPref.edit());
	} 

	public static boolean contains(String key) {
		return sharedPref.contains(key);
	}
	
	public static boolean getBoolean(Setting setting) {
		// RECURSIVE_PENCIL_MARKS reads as false whatever value is stored.
		return (setting == Setting.RECURSIVE_PENCIL_MARKS) ? false : sharedPref.getBoolean(setting.key(), setting.defBoolean());
	}

	public static String getString(Setting setting) {
		return sharedPref.getString(setting.key(), setting.defString());
	}
	
	public static int getInt(Setting setting) {
		return sharedPref.getInt(setting.key(), setting.defInt());
	}
	
	public static long getLong(Setting setting) {
		return sharedPref.getLong(setting.key(), setting.defLong());
	}
	
	public static void putBoolean(Setting setting, boolean value, boolean commit) {
		editor.putBoolean(setting.key(), value);
		if (commit) {
			commit();
		}
	}
	
	public static void putString(Setting setting, String value, boolean commit) {
		editor.putString(setting.key(), value);
		if (commit) {
			commit();
		}
	}
	
	public static void putInt(Setting setting, int value, boolean commit) {
		editor.putInt(setting.key(), value);
		if (commit) {
			commit();
		}
	}
	
	public static void putLong(Setting setting, long value, boolean commit) {
		editor.putLong(setting.key(), value);
		if (commit) {
			commit();
		}
	}

	public static void remove(Setting setting, boolean commit) {
		editor.remove(setting.key());
		if (commit) {
			commit();
		}
	}
	
	private static void commit() {
		try {
		  // A false result is retried once after a garbage collection; a throw from either attempt
		  // is logged and followed by one more attempt, whose failure is also logged and not
		  // rethrown.
		  if (!editor.commit()) {
		    // force garbage collection and try again
	      System.gc();
	      editor.commit();
		  }
		} 
		catch (Throwable t1) {
	    Logger.e(Preferences.class.getSimpleName(), t1.getMessage(), t1);
		  System.gc();
		  try {
	      editor.commit();
      } 
		  catch (Throwable t2) {
		    Logger.e(Preferences.class.getSimpleName(), t2.getMessage(), t2);
      } 
		}
	}
}
