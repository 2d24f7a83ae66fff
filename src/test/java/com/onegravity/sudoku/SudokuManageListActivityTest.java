/*
 * Drives the puzzle manager's tab lists against a real SudokuDatabase. setUp stores one folder
 * holding an unplayed puzzle and a solved one. openTab builds the manager, selects a tab and
 * returns that tab's embedded list activity. The helpers act for the user: they read a folder row,
 * fire context items with a hand-built menu info, type into and confirm alert dialogs, and run the
 * folder picker and hand its result back. Each test then compares toasts, folder row texts and
 * database contents.
 */
package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SudokuManageListActivityTest {

	private SudokuDatabase db;
	private long folderA;
	/**
	 * Id of the unplayed puzzle in folder A; tests move, copy, annotate and delete it.
	 */
	private long puzzle;
	/**
	 * Replaced by each openTab; intents started from a tab are read from it.
	 */
	private SudokuManageActivity manage;

	@Before
	public void setUp() {
		Preferences.initialize(RuntimeEnvironment.getApplication());
		db = new SudokuDatabase();
		// Builder defaults give one puzzle counted as not started, next to the solved one.
		folderA = db.insertFolder("Folder A", System.currentTimeMillis(), false, Sudoku.Difficulty.EASY).getID();
		puzzle = db.insertSudoku(folderA, new Sudoku.Builder().build());
		db.insertSudoku(folderA, new Sudoku.Builder().state(Sudoku.State.SOLVED).build());
	}

	/** Starts the tabs as the start screen does and returns the list of the given tab. */
	private SudokuManageListActivity openTab(String tag) {
		// A new manager is built on each call, so reopening a tab reloads it with the current
		// filter and data.
		manage = Robolectric.buildActivity(SudokuManageActivity.class).setup().get();
		TabHost tabHost = manage.getTabHost();
		tabHost.setCurrentTabByTag(tag);
		// The shadowed LocalActivityManager returns the activity of the tab just selected.
		return (SudokuManageListActivity) manage.getLocalActivityManager().getCurrentActivity();
	}

	private static String folderText(SudokuManageListActivity list, int group) {
		ExpandableListView view = list.getExpandableListView();
		// The adapter builds the group row directly, so no layout pass is needed to read its two
		// texts.
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, view);
		return ((TextView) row.findViewById(R.id.folder_name)).getText() + " / " + ((TextView) row.findViewById(R.id.folder_detail)).getText();
	}

	private static void contextItem(SudokuManageListActivity list, int itemId, boolean child, long id) {
		// The packed position only tells group from child and always points at the first row; the
		// id argument names the folder or puzzle acted on.
		long packed = child ? ExpandableListView.getPackedPositionForChild(0, 0) : ExpandableListView.getPackedPositionForGroup(0);
		final ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null, packed, id);
		// RoboMenuItem carries no menu info by itself, so the subclass returns the built info the
		// way a real context menu would.
		list.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static void typeAndConfirm(int textId, String text) {
		// Relies on the dialog just opened being the latest alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(textId)).setText(text);
		confirm(dialog);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper before the assertions look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the folder picker as the list starts it and hands its result back. */
	private void pickFolder(SudokuManageListActivity list, long folderID) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		// The picker is built from the exact intent the list sent, so it sees the same extras.
		FolderPickActivity picker = Robolectric.buildActivity(FolderPickActivity.class, request.intent).setup().get();
		ListView folders = picker.getListView();
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// Clicks the row whose adapter id is the wanted folder; if none matches, the picker
			// does not finish and the next check fails.
			if (folders.getAdapter().getItemId(i) == folderID) folders.performItemClick(null, i, folderID);
		}
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and data to the list as the answer to the same request
		// intent.
		shadowOf(list).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void tabsListFoldersWithCountsAndRememberTheTab() {
		SudokuManageListActivity list = openTab("TAB4");
		// The detail line gives the total and then each state present; TAB4 shows both puzzles.
		assertEquals("Folder A / 2 puzzles (1 not started, 1 solved)", folderText(list, 0));
		// Opening a tab stores its tag as the current tab.
		assertEquals("TAB4", Preferences.getString(Setting.CURRENT_TAB));
		// the first tab lists only puzzles not played yet
		assertEquals("Folder A / 1 puzzle (1 not started)", folderText(openTab("TAB1"), 0));
	}

	@Test
	public void folderMenusCreateRenameAndDelete() {
		SudokuManageListActivity list = openTab("TAB4");
		shadowOf(list).clickMenuItem(R.id.menu_item_create_folder);
		typeAndConfirm(R.id.text_rename_create_folder, "Folder B");
		assertEquals("Folder Folder B created", ShadowToast.getTextOfLatestToast());
		long folderB = db.getFolderInfo("Folder B").getID();
		// The new folder appears without reopening the tab.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		contextItem(list, R.id.context_item_rename_folder, false, folderB);
		// The rename dialog opens with the current name filled in.
		assertEquals("Folder B", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_rename_create_folder)).getText().toString());
		typeAndConfirm(R.id.text_rename_create_folder, "Folder C");
		assertEquals("Folder renamed to Folder C", ShadowToast.getTextOfLatestToast());
		assertEquals("Folder C", db.getFolderInfo(folderB).getName());

		contextItem(list, R.id.context_item_create_empty_sudoku, false, folderB);
		assertEquals("Puzzle created", ShadowToast.getTextOfLatestToast());
		// An empty puzzle counts as not started.
		assertEquals(1, db.getFolderInfo(folderB).getCount(Sudoku.State.NOT_PLAYED));

		contextItem(list, R.id.context_item_delete_folder, false, folderB);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Folder Folder C deleted", ShadowToast.getTextOfLatestToast());
		assertNull(db.getFolderInfo(folderB));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		// a new folder's info is the row as stored
		FolderInfo capture = db.insertFolder("Capture", 0L, true, Sudoku.Difficulty.HARD);
		assertTrue(capture.isCaptureFolder());
		assertEquals(Sudoku.Difficulty.HARD, capture.getDifficulty());
	}

	@Test
	public void puzzleMenusThroughTheFolderPicker() {
		long folderB = db.insertFolder("Folder B", System.currentTimeMillis(), false, Sudoku.Difficulty.EASY).getID();
		SudokuManageListActivity list = openTab("TAB4");

		shadowOf(list).clickMenuItem(R.id.menu_item_create_empty_sudoku);
		pickFolder(list, folderB);
		assertEquals("Puzzle created", ShadowToast.getTextOfLatestToast());

		// A copy leaves the puzzle in folder A, so folder B then holds the created puzzle and the
		// copy.
		contextItem(list, R.id.context_item_copy_2_folder, true, puzzle);
		pickFolder(list, folderB);
		assertEquals("Puzzle copied to Folder B", ShadowToast.getTextOfLatestToast());
		assertEquals(2, db.getFolderInfo(folderB).getCount(Sudoku.State.NOT_PLAYED));

		contextItem(list, R.id.context_item_move_2_folder, true, puzzle);
		pickFolder(list, folderB);
		assertEquals("Puzzle moved to Folder B", ShadowToast.getTextOfLatestToast());
		// After the move, folder A keeps only the solved puzzle and folder B holds all three
		// unplayed ones.
		assertEquals("Folder A / 1 puzzle (1 solved)", folderText(list, 0));
		assertEquals("Folder B / 3 puzzles (3 not started)", folderText(list, 1));

		contextItem(list, R.id.context_item_edit_note, true, puzzle);
		typeAndConfirm(R.id.text_edit_note, "a note");
		assertEquals("a note", db.getSudoku(puzzle).getNote());

		contextItem(list, R.id.context_item_delete_sudoku, true, puzzle);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Puzzle deleted", ShadowToast.getTextOfLatestToast());
		assertNull(db.getSudoku(puzzle));

		// a cancelled picker moves nothing
		contextItem(list, R.id.context_item_move_2_folder, true, db.getFolderInfo(folderB).getID());
		// Answers the request with RESULT_CANCELED and no data, as when the user backs out of the
		// picker.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("The puzzle could not be moved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterDialogChangesWhatTheTabLists() {
		SudokuManageListActivity list = openTab("TAB1");
		shadowOf(list).clickMenuItem(R.id.menu_item_filter);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// not played off, solved on (the rows are laid out first, as on a screen)
		ListView rows = dialog.getListView();
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		confirm(dialog);
		// Only SOLVED remains selected, so the stored filter is that single state name.
		assertEquals(Sudoku.State.SOLVED.name(), Preferences.getString(Setting.SUDOKU_FILTER_TAB1));

		// the tabs are started again with the new filter
		assertEquals("Folder A / 1 puzzle (1 solved)", folderText(openTab("TAB1"), 0));
	}

	@Test
	public void aPuzzleOpensForPlayingAndEditing() {
		SudokuManageListActivity list = openTab("TAB4");
		// Clicking the first child row with the puzzle's id as the row id opens it for play.
		list.onChildClick(list.getExpandableListView(), null, 0, 0, puzzle);
		// Android sends an embedded activity's starts through its parent, so the intent is
		// recorded on the manager.
		Intent play = shadowOf((Activity) manage).getNextStartedActivity();
		assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(puzzle, play.getLongExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, -1));

		contextItem(list, R.id.context_item_edit_sudoku, true, puzzle);
		Intent edit = shadowOf((Activity) manage).getNextStartedActivity();
		assertEquals(SudokuEditActivity.class.getName(), edit.getComponent().getClassName());
		// Editing is asked for with ACTION_EDIT and the puzzle id as an extra.
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(puzzle, edit.getLongExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, -1));
	}

	/**
	 * Generation runs off the main thread; the timeout ends the test if no puzzle ever appears.
	 */
	@Test(timeout = 60000)
	public void generateIntoAPickedFolderAtAChosenLevel() throws InterruptedException {
		long folderB = db.insertFolder("Folder B", System.currentTimeMillis(), false, Sudoku.Difficulty.EASY).getID();
		SudokuManageListActivity list = openTab("TAB4");
		shadowOf(list).clickMenuItem(R.id.menu_item_generate_sudoku);
		pickFolder(list, folderB);
		// Takes the first entry of the level dialog; the last assertion expects VERY_EASY for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Polls the database while idling the main looper, so work posted by the generator can
		// run.
		while (db.getFolderInfo(folderB).getCount(Sudoku.State.NOT_PLAYED) == 0) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets the list refresh after the insert before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Folder B / 1 puzzle (1 not started)", folderText(list, 1));
		Cursor sudokus = db.getSudokuList(folderB, null);
		sudokus.moveToFirst();
		assertEquals(Sudoku.Difficulty.VERY_EASY, db.getSudoku(sudokus.getLong(sudokus.getColumnIndex("_id"))).getDifficulty());
		sudokus.close();
	}
}
