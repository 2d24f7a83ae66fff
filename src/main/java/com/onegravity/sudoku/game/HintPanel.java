package com.onegravity.sudoku.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.HintsCollector;
import com.onegravity.sudoku.explainer.HintsCollectorListener;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.Solver;
import com.onegravity.sudoku.explainer.util.Settings;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.BitSetIterator;
import com.onegravity.sudoku.util.SudokuSolverTask;

/**
 * This class implements the hint panel of the sudoku game.
 */
public class HintPanel extends StateAdapter {
	
	private transient ViewGroup hintView;
	private WebView webView;
	private ImageButton buttonDone;
	private ImageButton buttonLess;
	private ImageButton buttonMore;
	private ImageButton buttonPrevious;
	private ImageButton buttonNext;
	
	private StateManager stateManager;
	private State state;
	private SudokuGrid sudokuGrid;

	private Grid explGrid;
	private Grid solvedExplGrid;
	private boolean hintApplied;
	
	private HintType currentHintType;
	private Solver solver;
	private HintsCollector hintsCollector;
	private Handler handler;
	
	HintPanel(Activity activity, StateManager stateManager, Sudoku sudoku) {
		this.stateManager = stateManager;
		this.state = stateManager.getState();
		this.sudokuGrid = sudoku.getGrid();

		// The handler is bound to the looper of the thread running this constructor, and hint
		// notifications from the collector thread reach the buttons only through it.
		handler = new Handler(handlerCallback);
		stateManager.addStateListener(this);
		Settings.setRCNotation(true);
		
		hintView = (ViewGroup)activity.findViewById(R.id.sudoku_hint_area);
		
		// replace the WebView from the layout with a newly created one
		ViewGroup rootHtmlView = (ViewGroup)hintView.findViewById(R.id.sudoku_hint_view);
		View view2Remove = rootHtmlView.findViewById(R.id.sudoku_hint_html);
		// The index is kept so the new WebView takes exactly the old one's place among its
		// siblings.
		int index = rootHtmlView.indexOfChild(view2Remove);
		
		// Add the new one
		webView = new WebView(SudokuApplication.getContext());

		// add it instead of the old WebView
		rootHtmlView.removeView(view2Remove);
		rootHtmlView.addView(webView, index);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String theUrl = (url != null ? url.toLowerCase().trim() : "");
				// Only market, http (which also matches https) and mailto links leave the app.
				// Other schemes are handled by the WebView.
				if (theUrl.startsWith("market") || theUrl.startsWith("http") || theUrl.startsWith("mailto")) {
					// start an external app for the link
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						activity.startActivity(intent);
							return true;
					} catch (Exception e) { /* do nothing */ }
				} else {
					return super.shouldOverrideUrlLoading(webView, url);
				}
				// This is reached only when starting the external activity threw. Returning false
				// lets the WebView load the URL itself.
				return false;
			}
		});
		webView.clearView();

		buttonDone = (ImageButton)activity.findViewById(R.id.sudoku_hint_button_done);
		buttonDone.setOnClickListener(onClickListener);

		buttonLess = (ImageButton)activity.findViewById(R.id.sudoku_hint_button_less);
		buttonLess.setOnClickListener(onClickListener);

		buttonMore = (ImageButton)activity.findViewById(R.id.sudoku_hint_button_more);
		buttonMore.setOnClickListener(onClickListener);

		buttonNext = (ImageButton)activity.findViewById(R.id.sudoku_hint_button_next);
		buttonNext.setOnClickListener(onClickListener);

		buttonPrevious = (ImageButton)activity.findViewById(R.id.sudoku_hint_button_previous);
		buttonPrevious.setOnClickListener(onClickListener);

		activity.findViewById(R.id.sudoku_hint_area).setVisibility(state.isHintMode() ? View.VISIBLE : View.INVISIBLE);
	}

	HintPanel(Activity activity, StateManager stateManager, Sudoku sudoku, Bundle inState) {
		this(activity, stateManager, sudoku);
		
		// The key prefix must match the one used in onSaveInstanceState, e.g.
		// "HintPanel_explGrid".
		String key = getClass().getSimpleName() + "_";

		String hintType = inState.getString(key + "currentHintType");
		// The name is absent when the panel was not in hint mode or had no type, so the type stays
		// null.
		currentHintType = hintType != null ? HintType.valueOf(hintType) : null;
		explGrid = (Grid)inState.getSerializable(key + "explGrid");
		solvedExplGrid = (Grid)inState.getSerializable(key + "solvedExplGrid");
		hintApplied = inState.getBoolean(key + "hintApplied");

		if (state.isHintMode()) {
			// With getNewOne set to false, the hint kept in the state is shown again instead of
			// collecting the next one.
			displayFirstHint(currentHintType, false);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// Outside hint mode nothing is saved, so a restored panel starts with null grids and
		// hintApplied set to false.
		if (state.isHintMode()) {
			String key = getClass().getSimpleName() + "_";

			if (currentHintType != null) {
				outState.putString(key + "currentHintType", currentHintType.name());
			}
			if (explGrid != null) {
				outState.putSerializable(key + "explGrid", explGrid);
			}
			if (solvedExplGrid != null) {
				outState.putSerializable(key + "solvedExplGrid", solvedExplGrid);
			}
			outState.putBoolean(key + "hintApplied", hintApplied);
		}
	}
	
	/**
	 * This is called when we enter hint mode. This method initializes the explanation grid and displays 
	 * the first hint.
	 * @param type the first hint type
	 */
	public void displayFirstHint(HintType type) {
		stateManager.onHintModeChanged(true);
		hintApplied = false;

		// The explanation grid is rebuilt for every hint cycle. The solved grid is computed only
		// once and then reused.
		explGrid = new Grid();

		if (solvedExplGrid == null) {

			// This blocks the calling thread until solving ends. If no solution is found,
			// solvedExplGrid stays null and is passed to the Solver as null.
			boolean solved = SudokuSolverTask.computeSolutionSync(
					null,	// no progress dialog for synchron solving
					sudokuGrid, 
					true, 
					false, 
					false);

			if (solved) {
				solvedExplGrid = new Grid();
				initExplGrid(sudokuGrid, solvedExplGrid, true);
			}

		}

		displayFirstHint(type, true);
	}

	/**
	 * Display the first hint of a hint cycle.
	 * 
	 * If -getNewOne- is false and the state already holds a hint, that hint is displayed again, 
	 * otherwise the next hint is collected and displayed.
	 * 
	 * @param type
	 * @param getNewOne
	 */
	private void displayFirstHint(HintType type, boolean getNewOne) {
		initExplGrid(sudokuGrid, explGrid, false);
		solver = new Solver(explGrid, solvedExplGrid);

		// a collector of an earlier hint cycle stops before the new one starts
		if (hintsCollector != null) hintsCollector.stopCollecting();
		hintsCollector = new HintsCollector(solver, new HintsCollectorListener() {
			@Override
			public void onHintAdded(Hint hint) {
				// when we get a hint notify the UI thread (must not update UI in this thread)
				handler.obtainMessage(MESSAGE_UPDATE_BUTTONS).sendToTarget();
			}
		});
		hintsCollector.start();

		Hint currentHint = state.getHint();
		// getNextHint(null) may block while the collector is still looking for the first hint.
		currentHint = !getNewOne && currentHint != null ? currentHint : getNextHint(null);
		updateHintDisplay(type, currentHint);
	}

	/**
	 * Initializes the given explanation grid from the given sudoku grid.
	 * @param sudokuGrid		The sudoku solver Grid
	 * @param explGrid			The explanation Grid
	 * @param copyFromSolution	If true we initialize the explanation grid from the solution, else from the current values
	 */
	private void initExplGrid(SudokuGrid sudokuGrid, Grid explGrid, boolean copyFromSolution) {
		if (sudokuGrid != null && explGrid != null) {
			for (int y = 0; y < 9; ++y) {
				for (int x = 0; x < 9; ++x) {
					Cell sudokuCell = sudokuGrid.getCell(x, y);
					int sudokuValue = copyFromSolution ? sudokuGrid.getSolutionValue(x, y) : sudokuCell.getValue();
					// A solution value of -1 marks a cell without a known solution. That cell is
					// then treated as empty and gets its notes.
					boolean empty = copyFromSolution ?  sudokuValue == -1 : sudokuCell.isEmpty();
					
					com.onegravity.sudoku.explainer.Cell explCell = explGrid.getCell(x, y);
					// In the explanation grid, 0 stands for an empty cell.
					explCell.setValue(empty ? 0 : sudokuValue);
					explCell.clearPotentialValues();
					if (empty) {
						BitSetIterator<Integer> iter = new BitSetIterator<Integer>(sudokuCell.getNotes());
						while (iter.hasNext()) {
							int pos = iter.next();
							// Note bits are zero-based, so bit 0 becomes candidate 1 and bit 8
							// becomes candidate 9.
							explCell.addPotentialValue(pos + 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Called after a hint was applied or to display the next hint.
	 * @param type
	 * @param hint
	 */
	private void updateHintDisplay(HintType type, Hint hint) {
		// The type must be set first because handleGUIState and displayHint both read
		// currentHintType.
		currentHintType = type;
		handleGUIState(hint);
		displayHint(hint);
	}

	/**
	 * En/Disable buttons depending on their current status and whether or not the hint can be applied 
	 * to the board.
	 * @param hint
	 */
	private void handleGUIState(Hint hint) {
		if (hint != null) {
			// Less is only offered for Rule hints that are above the SMALL_CLUE level.
			boolean enableLess = hint instanceof Rule;
			enableLess = enableLess && hint != null && currentHintType != HintType.SMALL_CLUE;
					
			buttonLess.setEnabled(enableLess);
			buttonMore.setEnabled(hint != null && !isLastStep(hint, currentHintType) && !hintApplied);
			buttonPrevious.setEnabled(!hintApplied && hint != null && hintsCollector.hasPrevious(hint));
			// After a hint has been applied, Next always stays enabled so a new hint cycle can be
			// started.
			buttonNext.setEnabled(hintApplied || (hint != null && hintsCollector.hasNext(hint)));
		}
	}

	/**
	 * Display the current clue from the current hint in the WebView text field. 
	 * @param hint
	 */
	private void displayHint(Hint hint) {
		if (hint != null) {
			String baseURL = SudokuApplication.getContext().getString(R.string.app_website);
			String html = hint.getHintHtml(currentHintType);
			switch (currentHintType) {
			case SMALL_CLUE:
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
				break;
			case BIG_CLUE:
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
				break;
			case HINT:
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
				break;
			}
			stateManager.onShowHint(hint, currentHintType);
		}
	}
	
	private Hint getNextHint(Hint hint) {
		// This polls every 100 ms on the calling thread until a following hint exists or
		// collecting has stopped. The result may then be null.
		while (hintsCollector.isCollecting() && !hintsCollector.hasNext(hint)) {
			try {
				Thread.sleep(100l);
			} catch (InterruptedException e) { /* ignore */ }
		}
		return hintsCollector.next(hint);
	}

	private Hint getPreviousHint(Hint hint) {
			while (hintsCollector.isCollecting() && !hintsCollector.hasPrevious(hint)) {
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) { /* ignore */ }
			}
			return hintsCollector.previous(hint);
	}

	/**
	 * Actually apply the hint to the sudoku board
	 * @param hint
	 * @param hintType
	 */
	private void applyHint(Hint hint, HintType hintType) {
		// The board changes only when the requested level is the hint's last step. For example, a
		// 2-step hint is applied when moving to BIG_CLUE (2 < 3).
		if (isLastStep(hint, hintType)) {
			hint.apply();
			sudokuGrid.executeApplyHint(state.getGameMode() == GameMode.PLAY, explGrid);
			// The explanation grid is re-read from the board so that it reflects the applied hint.
			initExplGrid(sudokuGrid, explGrid, false);
			hintApplied = true;
		}
	}

	/**
	 * The levels correspond to 1, 2 and 3 steps. A level is the last one when the hint has fewer
	 * steps than the level number plus one. For example, a 3-step hint is last at HINT but not at
	 * BIG_CLUE.
	 */
	private boolean isLastStep(Hint hint, HintType hintType) {
		boolean result = false;
		int nrOfSteps = hint.getNrOfSteps();
		switch (hintType) {
		case SMALL_CLUE : result = nrOfSteps < 2; break;
		case BIG_CLUE   : result = nrOfSteps < 3; break;
		case HINT       : 
		default: 
			result = nrOfSteps < 4; break;
		}
		return result;
	}



	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Hint hint = state.getHint();
			// hint may _not_ be null (the hint panel UI elements are updated depending on whether we have
			// a hint or not, so every click on a hint panel button should have a hint)
			if (hint != null) {				
				switch (v.getId()) {
				case R.id.sudoku_hint_button_done:
					// The collector thread is stopped before leaving hint mode.
					hintsCollector.stopCollecting();
					stateManager.onHintModeChanged(false);
					break;
				case R.id.sudoku_hint_button_less:
					// first undo the previous hint (clear the hint panel)
					if (hintApplied) {
						sudokuGrid.undoLastOperation(state.getGameMode() == GameMode.PLAY);
						initExplGrid(sudokuGrid, explGrid, false);
						hintApplied = false;
					}
					// show next more abstract hint or go back to small clue 
					switch (currentHintType) {
					case HINT:
						updateHintDisplay(HintType.BIG_CLUE, hint);
						break;
					case BIG_CLUE:
						updateHintDisplay(HintType.SMALL_CLUE, hint);
						break;
					case SMALL_CLUE:
					default: break;
					}
					break;
				case R.id.sudoku_hint_button_more:
					switch (currentHintType) {
					case SMALL_CLUE:
						applyHint(hint, HintType.BIG_CLUE);
						updateHintDisplay(HintType.BIG_CLUE, hint);
						break;
					case BIG_CLUE:
						applyHint(hint, HintType.HINT);
						updateHintDisplay(HintType.HINT, hint);
						break;
					case HINT: 
						// HINT is already the most detailed level, so only the buttons are
						// refreshed.
						handleGUIState(hint); 
						break;
					}
					break;
				case R.id.sudoku_hint_button_previous:
				case R.id.sudoku_hint_button_next:
					// The board has changed, so the collected hints no longer match it. A new
					// cycle rebuilds the grids and the collector.
					if (hintApplied) {
						// needed to get the new hint on level SmallClue
						displayFirstHint(HintType.SMALL_CLUE);
					} else {
						Hint newHint = v.getId() == R.id.sudoku_hint_button_next ? getNextHint(hint) : getPreviousHint(hint);
						// If there is no neighbouring hint, the current hint is shown again at
						// SMALL_CLUE.
						updateHintDisplay(HintType.SMALL_CLUE, newHint != null ? newHint : hint);
					}
					break;
				}
			}
		}

	};

	@Override
	public void onHintModeChanged(boolean hintMode) {
		hintView.setVisibility(hintMode ? View.VISIBLE : View.INVISIBLE);
		if (!hintMode) {
			webView.clearView();
		}
	}

	@Override
	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back key ends hint mode the same way the Done button does.
            hintsCollector.stopCollecting();
            stateManager.onHintModeChanged(false);
            break;
		}
	}

	
	// Msg to notify UI that the button states can be updated
	private static final int MESSAGE_UPDATE_BUTTONS = 0x01;
	
	/**
	 * When a hint was generated we get notified and set the message into the queue of "handler".
	 * So we are (hopefully) running in the UI thread when this is called and we can safely update 
	 * the UI.
	 */
	private final Handler.Callback handlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_BUTTONS:
				// This runs on the handler's thread. Only Next and Previous depend on how many
				// hints have been collected so far.
				buttonNext.setEnabled(hintsCollector.hasNext(state.getHint()));
				buttonPrevious.setEnabled(hintsCollector.hasPrevious(state.getHint()));
				break;
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	};

}
