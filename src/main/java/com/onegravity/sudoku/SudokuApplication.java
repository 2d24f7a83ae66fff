package com.onegravity.sudoku;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the classes that have none of their own (Config, the
 * database helper, HintResource).
 */
public class SudokuApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
