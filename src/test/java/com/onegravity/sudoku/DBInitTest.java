/*
 * Robolectric tests of the start screen's database setup: a first start installs the predefined
 * puzzle folders once, a version 4 database is migrated to version 5, and a failed migration shows
 * an alert that finishes the activity. Each test starts SudokuActivity, waits through
 * waitForDatabase until its progress dialog closes, then checks the preferences and reads the data
 * back through SudokuDatabase. Preferences are initialized before every test so a test can preset
 * the install flag and version.
 */
package com.onegravity.sudoku;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBInitTest {

	@Before
	public void initializePreferences() {
		Preferences.initialize(RuntimeEnvironment.getApplication());
	}

	/** Waits, bounded, until the start screen's database progress dialog is gone, and returns it. */
	private static ProgressDialog waitForDatabase() throws InterruptedException {
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among all dialogs shown so far.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
		}
		// Polls at most 1000 times with 10 ms sleeps, about 10 seconds, idling the main looper
		// each round so work posted to the UI thread can run and close the dialog.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		return progress;
	}

	@Test
	public void firstStartInstallsThePredefinedPuzzlesOnce() throws Exception {
		Robolectric.buildActivity(SudokuActivity.class).setup();
		ProgressDialog progress = waitForDatabase();
		// 60 equals the three folders of 20 puzzles each that are checked below.
		assertEquals(60, progress.getMax());
		assertTrue(Preferences.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED));
		assertEquals(5, Preferences.getInt(Setting.DB_VERSION));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sudoku/sudokugrabnplay").isFile());

		SudokuDatabase db = new SudokuDatabase();
		Cursor folders = db.getFolderList(true, null);
		StringBuilder listed = new StringBuilder();
		// Each folder adds its name, folder difficulty, NOT_PLAYED count, listed puzzle count and
		// first puzzle's difficulty, marking an invalid grid, so one string compare checks every
		// folder in order.
		while (folders.moveToNext()) {
			long folderID = folders.getLong(folders.getColumnIndex("_id"));
			FolderInfo info = db.getFolderInfo(folderID);
			Cursor sudokus = db.getSudokuList(folderID, null);
			sudokus.moveToFirst();
			Sudoku sudoku = db.getSudoku(sudokus.getLong(sudokus.getColumnIndex("_id")));
			listed.append(info.getName()).append(' ').append(info.getDifficulty()).append(' ')
					.append(info.getCount(Sudoku.State.NOT_PLAYED)).append(' ').append(sudokus.getCount())
					.append(' ').append(sudoku.getDifficulty()).append(sudoku.getGrid().isValid() ? ";" : " invalid;");
			sudokus.close();
		}
		folders.close();
		assertEquals("Easy EASY 20 20 EASY;Moderate MODERATE 20 20 MODERATE;Hard HARD 20 20 HARD;", listed.toString());

		// a second start installs nothing again
		assertTrue(db.deleteFolder(1));
		db.close();
		// With the first start's settings kept, no progress dialog appears and the deleted folder
		// is not restored, leaving two folders.
		Robolectric.buildActivity(SudokuActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		db = new SudokuDatabase();
		folders = db.getFolderList(true, null);
		assertEquals(2, folders.getCount());
		folders.close();
		db.close();
	}

	/** A version 4 database: the folder table without the count columns. */
	private static void createV4Database() {
		Context context = RuntimeEnvironment.getApplication();
		// The tables are made with a plain SQLiteDatabase under the app's database name, so
		// SudokuDatabase later opens this same file.
		SQLiteDatabase db = context.openOrCreateDatabase(SudokuDatabase.DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY,name TEXT,created INTEGER,capture_folder INTEGER default 0,difficulty TEXT)");
		db.execSQL("CREATE TABLE sudoku (_id INTEGER PRIMARY KEY,folder_id INTEGER,state TEXT,difficulty TEXT,created INTEGER,time_played INTEGER,last_played INTEGER,data BLOB,puzzle_note Text)");
		db.execSQL("INSERT INTO folder (_id, name, created, difficulty) VALUES (1, 'Old', 0, 'UNKNOWN')");
		byte[] data = new Sudoku.Builder().build().getSerializedGrid();
		// Two NOT_PLAYED rows and one SOLVED row give the counts 2, 0 and 1 expected after
		// migration.
		for (String state : new String[] {"NOT_PLAYED", "SOLVED", "NOT_PLAYED"}) {
			ContentValues values = new ContentValues();
			values.put("folder_id", 1);
			values.put("state", state);
			values.put("difficulty", "UNKNOWN");
			values.put("data", data);
			db.insert("sudoku", null, values);
		}
		db.setVersion(4);
		db.close();
	}

	@Test
	public void anOlderDatabaseIsMigrated() throws Exception {
		createV4Database();
		// The install flag and version 4 in the preferences make the start screen migrate instead
		// of installing the predefined folders.
		Preferences.putBoolean(Setting.DB_HAS_BEEN_INITIALIZED, true, false);
		Preferences.putInt(Setting.DB_VERSION, 4, true);

		Robolectric.buildActivity(SudokuActivity.class).setup();
		waitForDatabase();
		assertEquals(5, Preferences.getInt(Setting.DB_VERSION));
		SudokuDatabase db = new SudokuDatabase();
		FolderInfo folder = db.getFolderInfo(1);
		assertEquals("Old 2 0 1", folder.getName() + " " + folder.getCount(Sudoku.State.NOT_PLAYED) + " "
				+ folder.getCount(Sudoku.State.PLAYING) + " " + folder.getCount(Sudoku.State.SOLVED));
		// The third row, stored as UNKNOWN, reads back as EASY after migration.
		assertEquals(Sudoku.Difficulty.EASY, db.getSudoku(3).getDifficulty());
		Cursor folders = db.getFolderList(true, null);
		// Only the old folder is listed, so no predefined folders were added.
		assertEquals(1, folders.getCount());
		folders.close();
		db.close();
	}

	@Test
	public void aFailedMigrationIsShownAndEndsTheStartScreen() throws Exception {
		// marked as version 4, but the database made now has the count columns already
		Preferences.putBoolean(Setting.DB_HAS_BEEN_INITIALIZED, true, false);
		Preferences.putInt(Setting.DB_VERSION, 4, true);

		// The migration fails here, so an alert follows the progress dialog and the stored version
		// stays 4.
		SudokuActivity activity = Robolectric.buildActivity(SudokuActivity.class).setup().get();
		waitForDatabase();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The database could not be migrated from version 4 to version 5", shadowOf(alert).getMessage().toString());
		assertEquals(4, Preferences.getInt(Setting.DB_VERSION));
		// Clicking the alert's positive button, then idling the looper, finishes the start screen.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
