/*
 * Runs one puzzle screen. onCreate loads the puzzle from the database by id and builds the board,
 * keypad, input handler and hint panel around one StateManager, or restores them from a saved
 * bundle. Keypad buttons, state events and puzzle events all end in the listeners at the bottom.
 * Those listeners start and stop the play clock, enable undo and redo, rebuild the input handler
 * and save a solved puzzle. Anything but EDIT counts as play mode: only play mode counts time,
 * remembers the last played puzzle, saves on pause and shows the pause, check and hint buttons.
 */
package com.onegravity.sudoku.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.SudokuListener;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.input.DigitButton;
import com.onegravity.sudoku.game.input.InputHandler;
import com.onegravity.sudoku.game.input.InputHandlerFactory;
import com.onegravity.sudoku.game.input.InputMethod;
import com.onegravity.sudoku.game.input.Keypad;
import com.onegravity.sudoku.game.input.KeypadImageButton;
import com.onegravity.sudoku.game.input.KeypadListener;
import com.onegravity.sudoku.game.input.KeypadToggleImageButton;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.game.state.SudokuValidateMode;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.GameTimeFormat;
import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;
import com.onegravity.sudoku.util.SudokuSolverTask;

/**
 * The play screen: joins board, keypad, input handler, hint panel and timer through one
 * StateManager. It is started with the long EXTRA_SUDOKU_ID; leaving saves the puzzle and remembers
 * it as the last played one. SudokuEditActivity reuses it in GameMode.EDIT.
 */
public class SudokuPlayActivity extends Activity {

	public static final String EXTRA_SUDOKU_ID = "com.onegravity.sudoku.game.sudoku_id";

	/**
	 * Milliseconds between refreshes of the shown play time.
	 */
	private static final long TIMER_INTERVAL = 1000;

	/**
	 * getClass() returns the subclass, so the edit screen logs under its own name.
	 */
	private String loggerTag = getClass().getSimpleName();

	/**
	 * Protected so the edit subclass can save the puzzle and reuse the grid, state and keypad.
	 */
	protected SudokuDatabase db;
	protected Sudoku sudoku;
	protected SudokuGrid grid;
	protected StateManager stateManager;
	protected State state;
	protected Keypad keypad;

	private InputHandler inputHandler;
	private HintPanel hintPanel;
	private TextView timeView;
	private Handler handler;
	private GameTimeFormat gameTimeFormatter = new GameTimeFormat();

	/** the game mode of this screen */
	protected GameMode getGameMode() {
		return GameMode.PLAY;
	}

	private boolean isPlayMode() {
		// Read from the state, which after recreation comes from the bundle rather than from
		// getGameMode().
		return state.getGameMode() != GameMode.EDIT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.v(loggerTag, "onCreate() called");

		// Preferences must be ready before State reads them
		Helper.initializeActivity(this);
		Helper.setWindowFeatures(this, true);
		Helper.setContentView(this, R.layout.sudoku_play);
		Helper.setupAdNetwork(this);

		db = new SudokuDatabase();
		sudoku = db.getSudoku(getIntent().getLongExtra(EXTRA_SUDOKU_ID, -1));
		// With no puzzle the screen closes at once, and the other callbacks skip their work when
		// sudoku is null.
		if (sudoku == null) {
			finish();
			return;
		}
		grid = sudoku.getGrid();
		handler = new Handler();

		// A new state uses this screen's mode; after recreation the saved state is restored
		// instead.
		stateManager = savedInstanceState == null ? new StateManager(this, getGameMode()) : new StateManager(this, savedInstanceState);
		state = stateManager.getState();

		((SudokuBoard) findViewById(R.id.sudoku_board)).initialize(stateManager, sudoku);
		keypad = new Keypad(this, (ViewGroup) findViewById(R.id.sudoku_keypad), stateManager);
		inputHandler = InputHandlerFactory.createInputHandler(this, stateManager, keypad, sudoku);
		hintPanel = savedInstanceState == null ? new HintPanel(this, stateManager, sudoku) : new HintPanel(this, stateManager, sudoku, savedInstanceState);
		keypad.addKeypadListener(keypadListener);
		stateManager.addStateListener(stateListener);
		sudoku.addSudokuListener(sudokuListener);

		// buttons of the other mode, and those the settings switch off, are hidden
		boolean play = isPlayMode();
		keypad.getButton(KeypadListener.ButtonType.SAVE).setVisibility(play ? View.GONE : View.VISIBLE);
		keypad.getButton(KeypadListener.ButtonType.CANCEL).setVisibility(play ? View.GONE : View.VISIBLE);
		keypad.getToggleButton(KeypadListener.ButtonType.PAUSE).setVisibility(play ? View.VISIBLE : View.GONE);
		// Matches the pause button to a pause state restored from the bundle.
		keypad.getToggleButton(KeypadListener.ButtonType.PAUSE).setChecked(state.isPausedGame());
		keypad.getButton(KeypadListener.ButtonType.CHECK).setVisibility(play && state.getCheckPuzzleMode() != SudokuValidateMode.DISABLED ? View.VISIBLE : View.GONE);
		keypad.getButton(KeypadListener.ButtonType.HINT).setVisibility(play && Preferences.getBoolean(Setting.HINT_BUTTON) ? View.VISIBLE : View.GONE);
		updateUndoRedoButtons();

		timeView = (TextView) findViewById(R.id.sudoku_time);
		if (play) {
			// Pencil marks are computed only for a puzzle never played before and only when the
			// setting asks for them, so a resumed game keeps the player's notes.
			if (sudoku.getState() == Sudoku.State.NOT_PLAYED && state.computeInitialPencilMarks()) {
				grid.executeComputeCandidates(state.isComputeRecursivePencilMarks(), true, false);
			}
			// The timer is given the handler and the StateManager; each step refreshes the shown
			// time.
			new GameTimer(handler, stateManager, TIMER_INTERVAL) {
				@Override
				protected void step() {
					showTime();
				}
			};
			// Shows the time at once instead of waiting for the first tick.
			showTime();
		} else {
			timeView.setVisibility(View.GONE);
		}
	}

	private void showTime() {
		timeView.setText(gameTimeFormatter.format(sudoku.getTimePlayed()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.v(loggerTag, "onResume() called");
		if (sudoku == null) return;

		if (isPlayMode()) {
			Preferences.putLong(Setting.LAST_PLAYED_SUDOKU, sudoku.getID(), true);
		}
		// Re-read on each resume, so an input method changed in settings takes effect; the
		// listener below then rebuilds the handler.
		stateManager.onInputMethodChanged(InputMethod.valueOf(Preferences.getString(Setting.INPUT_METHOD)));
		stateManager.onResumeActivity();
		Helper.resumeAdNetwork(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.v(loggerTag, "onPause() called");
		if (sudoku == null) return;

		// Stops the clock through the listener before saving, so the stored play time includes
		// this session.
		stateManager.onPauseActivity();
		if (isPlayMode()) {
			db.updateSudoku(sudoku);
		}
		Helper.pauseAdNetwork(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.v(loggerTag, "onDestroy() called");
		if (sudoku != null) {
			// The input handler exists only when a puzzle was loaded.
			inputHandler.destroy();
			Helper.unbindReferences(this, R.id.rootlayout);
		}
		// The database is opened before the null check in onCreate, so it is closed in every case.
		db.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sudoku == null) return;
		// onCreate rebuilds the state and the hint panel from this same bundle.
		stateManager.onSaveInstanceState(outState);
		hintPanel.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (sudoku != null) {
			// the hint panel ends hint mode on BACK; outside hint mode BACK leaves the screen
			if (keyCode != KeyEvent.KEYCODE_BACK || state.isHintMode()) {
				// Every key except BACK is forwarded and then still passed to super. BACK is
				// forwarded only in hint mode, and then consumed.
				stateManager.onKeyPressed(keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateUndoRedoButtons() {
		// Undo and redo are off while paused; the grid keeps separate histories chosen by play or
		// edit mode.
		boolean enabled = !state.isPausedGame();
		keypad.getButton(KeypadListener.ButtonType.UNDO).setEnabled(enabled && grid.hasOperations2Undo(isPlayMode()));
		keypad.getButton(KeypadListener.ButtonType.REDO).setEnabled(enabled && grid.hasOperations2Redo(isPlayMode()));
	}

	/**
	 * Handles the keypad buttons the input handlers leave (they handle digits, erase and pencil).
	 */
	protected void onButtonSelected(KeypadListener.ButtonType buttonType) {
		switch (buttonType) {
			case PAUSE:
				// toggled from the state, so the SPACE key (which doesn't toggle the button) works too
				if (state.isPausedGame()) {
					stateManager.onResumeGame();
				} else {
					stateManager.onPauseGame(true);
				}
				// Keeps the toggle in step with the state, including when the key toggled it.
				keypad.getToggleButton(KeypadListener.ButtonType.PAUSE).setChecked(state.isPausedGame());
				break;
			case UNDO:
				grid.undoLastOperation(isPlayMode());
				stateManager.onUndoRedoPerformed();
				break;
			case REDO:
				grid.redoLastOperation(isPlayMode());
				stateManager.onUndoRedoPerformed();
				break;
			case CHECK:
				final SudokuValidateMode mode = state.getCheckPuzzleMode();
				// With a stored solution, wrong digits show at once; otherwise the solver runs
				// first.
				if (grid.hasSolution()) {
					stateManager.onShowWrongDigits(mode);
				} else {
					// if no solution is found, the task shows the digits that break the rules
					SudokuSolverTask.computeSolutionAsync(this, grid, true, false, false, true,
							R.string.check_no_solution, R.string.check_no_solution, mode, stateManager, true,
							new SudokuSolverTask.SudokuSolverCallback() {
								@Override
								public void onCancelled() { }
								@Override
								public void onSolved(SudokuGrid solvedGrid, boolean solved) {
									// Wrong digits are shown only when a solution was found.
									if (solved) stateManager.onShowWrongDigits(mode);
								}
							});
				}
				break;
			case HINT:
				hintPanel.displayFirstHint(HintType.SMALL_CLUE);
				break;
			default:
				break;
		}
	}

	private KeypadListener keypadListener = new KeypadListener() {
		@Override
		public void onButtonSelected(ButtonType buttonType, DigitButton digitButton) { }

		@Override
		public void onButtonSelected(ButtonType buttonType, KeypadImageButton keypadImageButton) {
			SudokuPlayActivity.this.onButtonSelected(buttonType);
		}

		@Override
		public void onButtonSelected(ButtonType buttonType, KeypadToggleImageButton keypadToggleImageButton) {
			// Only PAUSE is acted on here; other toggles are ignored by this listener.
			if (buttonType == ButtonType.PAUSE) {
				SudokuPlayActivity.this.onButtonSelected(buttonType);
			}
		}
	};

	private StateAdapter stateListener = new StateAdapter() {
		// play time counts only while the screen is shown and the game isn't paused
		@Override
		public void onPauseActivity() { stopGamePlay(); }
		@Override
		public void onResumeActivity() { startGamePlay(); }
		@Override
		public void onPauseGame(boolean updateUI) {
			stopGamePlay();
			// The undo and redo buttons follow pause state, so they are refreshed on both pause
			// and resume.
			updateUndoRedoButtons();
		}
		@Override
		public void onResumeGame() {
			startGamePlay();
			updateUndoRedoButtons();
		}
		@Override
		public void onUndoRedoPerformed() { updateUndoRedoButtons(); }
		@Override
		public void onInputMethodChanged(InputMethod inputMethod) {
			// replaced after StateManager has finished notifying its listeners
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The old handler is destroyed before its replacement is built.
					inputHandler.destroy();
					inputHandler = InputHandlerFactory.createInputHandler(SudokuPlayActivity.this, stateManager, keypad, sudoku);
				}
			});
		}
	};

	private void startGamePlay() {
		// Resuming the screen does not restart the clock while the game is paused.
		if (isPlayMode() && !state.isPaused()) sudoku.startGamePlay();
	}

	private void stopGamePlay() {
		// Stopping needs no pause check.
		if (isPlayMode()) sudoku.stopGamePlay();
	}

	private SudokuListener sudokuListener = new SudokuListener() {
		@Override
		public void onGridChanged() {
			updateUndoRedoButtons();
		}

		@Override
		public void onSolved(Sudoku solvedSudoku, boolean wasManuallySolved) {
			updateUndoRedoButtons();
			if (isPlayMode()) {
				// The solved puzzle is saved at once, and the time label and toast show the final
				// play time.
				db.updateSudoku(solvedSudoku);
				showTime();
				String time = gameTimeFormatter.format(solvedSudoku.getTimePlayed());
				Toast.makeText(SudokuPlayActivity.this, getString(R.string.sudoku_solved, time), Toast.LENGTH_LONG).show();
			}
		}
	};

}
