/*
 * Exercises the start and settings screens. The checks cover what the start screen shows, the
 * promo and release-notes pages that appear once across relaunches, and where its buttons and menu
 * items lead. They also check that settings changed on the preference screen or through
 * Preferences reach the state the game reads, and that a stored last-played puzzle id drives the
 * resume button. Help and info pages are detected through pageShown by the URL a dialog's web view
 * last loaded.
 */
package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebView;

import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.database.SudokuDatabaseHelper;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.game.input.InputMethod;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.HighlightDigitMode;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SudokuActivityTest {

	/**
	 * True only if a dialog that is still showing holds the webView id and last loaded exactly
	 * that asset file; dismissed dialogs and other pages do not count.
	 */
	private static boolean pageShown(String page) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View webView = dialog.findViewById(R.id.webView);
			if (webView != null && dialog.isShowing() && ("file:///android_asset/" + page).equals(shadowOf((WebView) webView).getLastLoadedUrl())) return true;
		}
		return false;
	}

	@Test
	public void startScreenShowsTitleButtonsPromoOnceAndNoAd() {
		ActivityController<SudokuActivity> controller = Robolectric.buildActivity(SudokuActivity.class).setup();
		SudokuActivity activity = controller.get();
		assertEquals("Sudoku V1.0", activity.getTitle().toString());
		for (int id : new int[] {R.id.startscreen_play, R.id.startscreen_help, R.id.startscreen_setting}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// no puzzle played yet: nothing to resume
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.startscreen_resume).getVisibility());
		// the free version's banner stays hidden when no ad comes
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());

		// first start: the promo page, then never again
		assertTrue(pageShown("adtext.html"));
		// The promo records itself in preferences, which outlive this activity instance within the
		// test.
		assertTrue(Preferences.getBoolean(Setting.SUDOKU4EVER_AD_SHOWN));
		// Clearing the dialog record leaves only what the next launch shows for the following
		// check.
		ShadowDialog.reset();
		// On the second launch the promo is skipped and the release notes are due instead.
		Robolectric.buildActivity(SudokuActivity.class).setup();
		assertFalse(pageShown("adtext.html"));
		// then the release notes of this version, once
		assertTrue(pageShown("release_notes_free.html"));
		ShadowDialog.reset();
		Robolectric.buildActivity(SudokuActivity.class).setup();
		assertFalse(pageShown("release_notes_free.html"));
	}

	@Test
	public void buttonsAndMenuOpenTheirScreensAndPages() {
		SudokuActivity activity = Robolectric.buildActivity(SudokuActivity.class).setup().get();

		activity.findViewById(R.id.startscreen_play).performClick();
		// getNextStartedActivity consumes the intent, so each check sees only the click just made.
		assertEquals(SudokuManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.startscreen_setting).performClick();
		assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.startscreen_help).performClick();
		assertTrue(pageShown("help_main.html"));

		shadowOf(activity).clickMenuItem(R.id.menu_item_release_notes);
		assertTrue(pageShown("release_notes_free.html"));
		// Opening the release notes from the menu records the version they belong to.
		assertEquals("1.0", Preferences.getString(Setting.RELEASE_NOTES_SHOWN));

		shadowOf(activity).clickMenuItem(R.id.menu_item_about);
		// The about dialog is the latest one shown, and its version text must match the title's
		// version.
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", ((android.widget.TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void settingsShowNinePreferencesThatTheGameReads() {
		SudokuSettingsActivity activity = Robolectric.buildActivity(SudokuSettingsActivity.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		// Adding or removing a preference on the screen changes this count.
		assertEquals(9, screen.getPreferenceCount());
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());

		ListPreference inputMethod = (ListPreference) screen.findPreference(Setting.INPUT_METHOD.key());
		assertTrue(inputMethod.getTitle().toString().endsWith(": Digit first"));
		// setValue stores the choice, and a new StateManager reads it back, so the game sees it
		// without restarting.
		inputMethod.setValue(InputMethod.CELL_FIRST.name());
		assertEquals(InputMethod.CELL_FIRST, new StateManager(activity, GameMode.PLAY).getState().getInputMethod());

		// automatic pencil marks exclude the pencil marks computed at game start
		CheckBoxPreference initialMarks = (CheckBoxPreference) screen.findPreference(Setting.INITIAL_PENCIL_MARKS.key());
		assertTrue(initialMarks.isEnabled());
		((ListPreference) screen.findPreference(Setting.AUTO_PENCIL_MODE.key())).setValue("AUTO_SET");
		// Choosing AUTO_SET must disable the initial pencil marks box.
		assertFalse(initialMarks.isEnabled());

		// with assistance off the selected digit is not highlighted either
		Preferences.putBoolean(Setting.ASSISTANCE, false, true);
		assertEquals(HighlightDigitMode.DISABLED, new StateManager(activity, GameMode.PLAY).getState().getHighlightSelectedDigitMode());

		shadowOf(activity).clickMenuItem(R.id.menu_item_help);
		assertTrue(pageShown("help_settings.html"));
		assertNotNull(screen.findPreference(Setting.HINT_BUTTON.key()));
	}

	@Test
	public void resumeReopensTheLastPlayedPuzzle() {
		Preferences.initialize(RuntimeEnvironment.getApplication());
		Preferences.putBoolean(Setting.DB_HAS_BEEN_INITIALIZED, true, false);
		Preferences.putInt(Setting.DB_VERSION, SudokuDatabaseHelper.DATABASE_VERSION, true);
		SudokuDatabase db = new SudokuDatabase();
		// A puzzle in PLAYING state is stored in a new folder, and its id becomes the last played
		// puzzle.
		long id = db.insertSudoku(db.insertFolder("F", 0L, false, Sudoku.Difficulty.EASY).getID(), new Sudoku.Builder().state(Sudoku.State.PLAYING).build());
		Preferences.putLong(Setting.LAST_PLAYED_SUDOKU, id, true);

		SudokuActivity activity = Robolectric.buildActivity(SudokuActivity.class).setup().get();
		// The resume text shows only when a last played puzzle is recorded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startscreen_resumetext).getVisibility());
		activity.findViewById(R.id.startscreen_resume).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SudokuPlayActivity.class.getName(), started.getComponent().getClassName());
		// -1 is the default, so a missing extra fails the comparison.
		assertEquals(id, started.getLongExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, -1));
	}
}
