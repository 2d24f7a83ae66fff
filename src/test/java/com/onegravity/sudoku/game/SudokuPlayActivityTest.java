/*
 * Drives the play and edit screens under Robolectric. Each test stores a puzzle in a
 * SudokuDatabase, starts the activity on its id through start, then taps board cells and clicks
 * buttons as a user would. It checks the grid, the timer, the stored state, hints and the check
 * feature. setUp initializes Preferences and resets the input method to DIGIT_FIRST, so a test
 * that changes it must do so before starting the activity. controller holds the last started
 * activity, so tests can pause, stop, destroy or recreate it.
 */
package com.onegravity.sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.explainer.CheckHint;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.SudokuValidateMode;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.BitSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SudokuPlayActivityTest {

	/**
	 * The PUZZLE below replaces the first and last digits with 0, so A1 should be 5 and I9 should
	 * be 9.
	 */
	private static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
	/** the solution with cells (0,0) and (8,8) empty; (1,0) is a given 3 */
	private static final String PUZZLE = "0" + SOLUTION.substring(1, 80) + "0";

	private SudokuDatabase db;
	private ActivityController<? extends SudokuPlayActivity> controller;

	@Before
	public void setUp() {
		db = new SudokuDatabase();
		Preferences.initialize(RuntimeEnvironment.getApplication());
		inputMethod("DIGIT_FIRST");
	}

	private void inputMethod(String method) {
		Preferences.putString(Setting.INPUT_METHOD, method, true);
	}

	private long insert(String data) {
		// Each call adds a new folder named test, stamped with the current time.
		FolderInfo folder = db.insertFolder("test", System.currentTimeMillis(), false, Sudoku.Difficulty.EASY);
		return db.insertSudoku(folder.getID(), new Sudoku.Builder().data(data).build());
	}

	private <T extends SudokuPlayActivity> T start(Class<T> activityClass, long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, id);
		// Only the edit activity gets ACTION_EDIT on its intent.
		if (activityClass == SudokuEditActivity.class) intent.setAction(Intent.ACTION_EDIT);
		// setup() takes the activity through create, start, resume and visible, so the board is
		// laid out before any tap.
		ActivityController<T> c = Robolectric.buildActivity(activityClass, intent).setup();
		controller = c;
		return c.get();
	}

	private static void tap(SudokuPlayActivity activity, int x, int y) {
		View board = activity.findViewById(R.id.sudoku_board);
		// Cell size is the smaller side over 9, and the touch lands in the cell's centre. For a
		// 900-pixel board, cell (1,0) is hit at (150, 50).
		float size = Math.min(board.getWidth(), board.getHeight()) / 9f;
		float px = (x + 0.5f) * size, py = (y + 0.5f) * size;
		// Down and up at the same point make one full tap.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
	}

	private static void click(SudokuPlayActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int value(SudokuPlayActivity activity, int x, int y) {
		// Reads the activity's grid in memory, not the database.
		return activity.grid.getCell(x, y).getValue();
	}

	@Test
	public void eachInputMethodPutsTheDigitIntoTheChosenCellAndLeavesGivens() {
		// Each method gets a new puzzle and activity, which is destroyed at the end of the pass.
		for (String method : new String[] { "DIGIT_FIRST", "CELL_FIRST", "MIXED", "POPUP" }) {
			inputMethod(method);
			SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
			switch (method) {
				// CELL_FIRST picks the cell, then the digit; the same on the given B1 must leave
				// its 3.
				case "CELL_FIRST":
					tap(activity, 0, 0);
					click(activity, R.id.button_5);
					tap(activity, 1, 0);
					click(activity, R.id.button_5);
					break;
				// The dialog opened by tapping A1 offers the digits. After 5 is picked and B1 is
				// tapped, the latest dialog must not be showing.
				case "POPUP":
					tap(activity, 0, 0);
					ShadowDialog.getLatestDialog().findViewById(R.id.button_5).performClick();
					tap(activity, 1, 0);
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
					break;
				// DIGIT_FIRST and MIXED choose 5 first, then tap the target cells.
				default:
					click(activity, R.id.button_5);
					tap(activity, 0, 0);
					tap(activity, 1, 0);
			}
			assertEquals(method, 5, value(activity, 0, 0));
			assertEquals(method, 3, value(activity, 1, 0));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void pencilMarkEraseUndoAndRedo() {
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
		View undo = activity.findViewById(R.id.button_undo), redo = activity.findViewById(R.id.button_redo);
		// Undo starts disabled on a newly started puzzle.
		assertFalse(undo.isEnabled());

		click(activity, R.id.button_5);
		tap(activity, 0, 0);
		assertEquals(5, value(activity, 0, 0));
		click(activity, R.id.button_erase);
		tap(activity, 0, 0);
		assertTrue(activity.grid.getCell(0, 0).isEmpty());

		// Undo brings back the 5 and enables redo; redo erases it again and is then disabled.
		click(activity, R.id.button_undo);
		assertEquals(5, value(activity, 0, 0));
		assertTrue(redo.isEnabled());
		click(activity, R.id.button_redo);
		assertTrue(activity.grid.getCell(0, 0).isEmpty());
		assertFalse(redo.isEnabled());

		// In pencil mode the digit toggles a note: the first tap sets note 3 in the empty I9, and
		// the second clears it.
		click(activity, R.id.button_pencil);
		click(activity, R.id.button_3);
		tap(activity, 8, 8);
		Cell cell = activity.grid.getCell(8, 8);
		assertTrue(cell.isEmpty() && cell.isNoteSet(3));
		tap(activity, 8, 8);
		assertFalse(cell.isNoteSet(3));
	}

	@Test
	public void pauseHidesTheBoardAndStopsTheTimer() {
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
		android.widget.TextView time = (android.widget.TextView) activity.findViewById(R.id.sudoku_time);
		View board = activity.findViewById(R.id.sudoku_board);
		// idleMainLooper advances Robolectric's clock, so 3 seconds show as 0:03.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("0:03", time.getText().toString());

		// While paused, the board is hidden and 10 seconds pass without the display or time played
		// changing. The second click shows the board again, and 2 more seconds give 0:05.
		click(activity, R.id.button_pause);
		long played = activity.sudoku.getTimePlayed();
		assertEquals(View.INVISIBLE, board.getVisibility());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("0:03", time.getText().toString());
		assertEquals(played, activity.sudoku.getTimePlayed());

		click(activity, R.id.button_pause);
		assertEquals(View.VISIBLE, board.getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0:05", time.getText().toString());

		// the time goes on after the screen is re-created (e.g. rotated)
		controller.recreate();
		// The 2 seconds after recreate bring the display to 0:07, so the elapsed time carries
		// over.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		time = (android.widget.TextView) controller.get().findViewById(R.id.sudoku_time);
		assertEquals("0:07", time.getText().toString());

		// with no cell chosen before, a digit pressed after the re-creation goes nowhere
		inputMethod("CELL_FIRST");
		// With CELL_FIRST and no cell chosen on the new activity, pressing 5 must not fill A1,
		// which must read -1.
		controller.recreate();
		click(controller.get(), R.id.button_5);
		assertEquals(-1, value(controller.get(), 0, 0));
	}

	@Test
	public void fillingTheLastCellSolvesThePuzzleAndLeavingRemembersIt() {
		long id = insert(PUZZLE);
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, id);
		// 4 seconds pass before A1 gets 5 and I9 gets 9, which completes the solution. The stored
		// state is SOLVED before the activity is left.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		click(activity, R.id.button_5);
		tap(activity, 0, 0);
		click(activity, R.id.button_9);
		tap(activity, 8, 8);
		assertEquals(Sudoku.State.SOLVED, db.getSudoku(id).getState());

		controller.pause().stop().destroy();
		// A new SudokuDatabase reads back SOLVED, 4 whole seconds played, and this id as last
		// played.
		Sudoku stored = new SudokuDatabase().getSudoku(id);
		assertEquals(Sudoku.State.SOLVED, stored.getState());
		assertEquals(4, stored.getTimePlayed() / 1000);
		assertEquals(id, Preferences.getLong(Setting.LAST_PLAYED_SUDOKU));

		// undoing the last digit plays on, and only the time since then is added
		start(SudokuPlayActivity.class, id);
		// Undoing the 9 at I9 returns the puzzle to PLAYING. 2 more seconds give 6 in total, so
		// the time between the two sessions is not counted.
		click(controller.get(), R.id.button_undo);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		controller.pause().stop().destroy();
		stored = new SudokuDatabase().getSudoku(id);
		assertEquals(Sudoku.State.PLAYING, stored.getState());
		assertEquals(6, stored.getTimePlayed() / 1000);
	}

	@Test
	public void editSaveMakesDigitsGivensAndCancelLeavesThePuzzle() {
		// An empty puzzle: 81 zeros.
		long id = insert("000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		SudokuEditActivity edit = start(SudokuEditActivity.class, id);
		// The check button is hidden in edit mode.
		assertEquals(View.GONE, edit.findViewById(R.id.button_check).getVisibility());
		click(edit, R.id.button_7);
		tap(edit, 4, 4);
		// Save finishes the activity, and the 7 at E5 is stored as a GIVEN cell.
		click(edit, R.id.button_save);
		assertTrue(edit.isFinishing());
		controller.pause().stop().destroy();
		Cell cell = new SudokuDatabase().getSudoku(id).getGrid().getCell(4, 4);
		assertEquals(7, cell.getValue());
		assertEquals(Cell.Type.GIVEN, cell.getType());

		edit = start(SudokuEditActivity.class, id);
		click(edit, R.id.button_2);
		tap(edit, 0, 0);
		// Cancel finishes without storing, so A1 stays empty.
		click(edit, R.id.button_cancel);
		assertTrue(edit.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(new SudokuDatabase().getSudoku(id).getGrid().getCell(0, 0).isEmpty());

		SudokuPlayActivity play = start(SudokuPlayActivity.class, id);
		// In play mode the save button is hidden, and entering 1 on the given E5 leaves its 7.
		assertEquals(View.GONE, play.findViewById(R.id.button_save).getVisibility());
		click(play, R.id.button_1);
		tap(play, 4, 4);
		assertEquals(7, value(play, 4, 4));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsBoardAndControlsSideBySide() {
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
		View board = activity.findViewById(R.id.sudoku_board_container);
		View controls = activity.findViewById(R.id.sudoku_control_area);
		assertTrue(board.getWidth() > 0 && controls.getWidth() > 0);
		assertTrue(board.getRight() <= controls.getLeft());
		assertEquals(board.getTop(), controls.getTop());
	}

	@Test
	public void hintShowsStepsAndDoneAppliesIt() {
		Preferences.putBoolean(Setting.HINT_BUTTON, true, true);
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
		click(activity, R.id.button_hint);
		// Hint mode opens on the small clue, and more moves to the big clue. Done leaves hint
		// mode; the hint has set bit 4 of A1's notes, the bit the next test uses for 5.
		assertTrue(activity.state.isHintMode());
		// the empty cells have no pencil marks: that check comes before any rule
		assertEquals(HintResource.MISSING_PENCIL_MARKS, ((CheckHint) activity.state.getHint()).getResource());
		assertEquals(HintType.SMALL_CLUE, activity.state.getHintType());
		click(activity, R.id.sudoku_hint_button_more);
		assertEquals(HintType.BIG_CLUE, activity.state.getHintType());
		click(activity, R.id.sudoku_hint_button_done);
		assertFalse(activity.state.isHintMode());
		assertTrue(activity.grid.getCell(0, 0).getNotes().get(4));
	}

	@Test
	public void nextAndPreviousMoveBetweenHints() {
		Preferences.putBoolean(Setting.HINT_BUTTON, true, true);
		// Each empty cell gets its one right note, bit 4 for 5 in A1 and bit 8 for 9 in I9, so the
		// missing pencil marks check does not come first. Next must then show a different hint,
		// and previous must show the first one again.
		Sudoku sudoku = new Sudoku.Builder().data(PUZZLE).build();
		BitSet five = new BitSet();
		five.set(4);
		sudoku.getGrid().getCell(0, 0).setNotes(five);
		BitSet nine = new BitSet();
		nine.set(8);
		sudoku.getGrid().getCell(8, 8).setNotes(nine);
		// The folder is inserted with time 0 and the prepared Sudoku stored in it.
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, db.insertSudoku(db.insertFolder("test", 0L, false, Sudoku.Difficulty.EASY).getID(), sudoku));
		click(activity, R.id.button_hint);
		Hint first = activity.state.getHint();
		click(activity, R.id.sudoku_hint_button_next);
		assertNotEquals(first.toString(), activity.state.getHint().toString());
		click(activity, R.id.sudoku_hint_button_previous);
		assertEquals(first.toString(), activity.state.getHint().toString());
	}

	@Test
	public void checkShowsAWrongDigit() throws InterruptedException {
		SudokuPlayActivity activity = start(SudokuPlayActivity.class, insert(PUZZLE));
		// The one-element array lets the anonymous listener hand back the mode it was given.
		final SudokuValidateMode[] shown = { null };
		activity.stateManager.addStateListener(new StateAdapter() {
			@Override
			public void onShowWrongDigits(SudokuValidateMode mode) {
				shown[0] = mode;
			}
		});
		click(activity, R.id.button_1);
		tap(activity, 0, 0);
		click(activity, R.id.button_check);
		// Polls up to 200 times, idling the main looper and sleeping 20 ms each time, about 4
		// seconds in all, until the listener has been called.
		for (int i = 0; i < 200 && shown[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(SudokuValidateMode.INCORRECT, shown[0]);
		// The 1 at A1 is wrong against the solution's 5, while the given B1 stays valid.
		assertFalse(activity.grid.isCellValid(activity.grid.getCell(0, 0), SudokuValidateMode.INCORRECT));
		assertTrue(activity.grid.isCellValid(activity.grid.getCell(1, 0), SudokuValidateMode.INCORRECT));
	}
}
