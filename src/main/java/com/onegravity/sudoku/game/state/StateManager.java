/*
 * Owns one State object and applies game events to it: each on… method updates State and then
 * calls every registered StateListener in registration order. Pause, resume, mode, hint-mode,
 * input-method, erase and pencil events are dropped when the value is unchanged, so listeners see
 * only real transitions. Hint, digit, wrong-digit, undo/redo and key events are forwarded on every
 * call, and cell events on every non-null cell. Persistence is delegated to State through the
 * Bundle constructor and onSaveInstanceState.
 */
package com.onegravity.sudoku.game.state;

import android.content.Context;
import android.os.Bundle;

import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.input.InputMethod;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.util.Logger;

import java.util.Vector;

public class StateManager {
	
	/** logger tag */
	private String loggerTag = this.getClass().getSimpleName();

	/** List of listeners */
	private Vector<StateListener> stateEventListener = new Vector<StateListener>();

	/** puzzle state */
	private State state;

	public StateManager(Context context, GameMode gameMode) {
		state = new State(context, gameMode);
	}

	/**
	 * A restored State starts with the activity marked paused, so the first onResumeActivity after
	 * recreation passes its guard and notifies listeners.
	 */
	public StateManager(Context context, Bundle inState) {
		state = new State(context, inState);
	}

	public void onSaveInstanceState(Bundle outState) {
		state.onSaveInstanceState(outState);
	}

	public State getState() {
		return state;
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice receives each event twice;
	 * removeStateListener removes only the first occurrence.
	 */
	public void addStateListener(StateListener listener) {
		stateEventListener.add(listener);
	}
	
	public void removeStateListener(StateListener listener) {
		stateEventListener.remove(listener);
	}

	public void onPauseActivity() {
		// The guard makes repeated pause calls no-ops. State is updated before the loop, so a
		// listener that calls isPaused() already sees true.
		if (!state.isPausedActivity()) {
			Logger.d(loggerTag, "calling onPauseActivity()");
			state.setPausedActivity(true);
			// Listeners must not add or remove listeners from inside a callback, because the
			// Vector iterator is fail-fast and would throw ConcurrentModificationException.
			for (StateListener l : stateEventListener) {
				l.onPauseActivity();
			}
		}
	}

	public void onResumeActivity() {
		// Mirrors onPauseActivity: only a paused-to-running change is stored and broadcast.
		if (state.isPausedActivity()) {
			Logger.d(loggerTag, "calling onResumeActivity()");
			state.setPausedActivity(false);
			for (StateListener l : stateEventListener) {
				l.onResumeActivity();
			}
		}
	}
	
	public void onPauseGame(boolean updateUI) {
		// A call made while the game is already paused is ignored, even if its updateUI value
		// differs from the earlier call.
		if (!state.isPausedGame()) {
			Logger.d(loggerTag, "calling onPauseGame()");
			state.setPausedGame(true);
			for (StateListener l : stateEventListener) {
				l.onPauseGame(updateUI);
			}
		}
	}

	public void onResumeGame() {
		if (state.isPausedGame()) {
			Logger.d(loggerTag, "calling onResumeGame()");
			state.setPausedGame(false);
			for (StateListener l : stateEventListener) {
				l.onResumeGame();
			}
		}
	}

	public void onGameModeChanged(GameMode gameMode) {
		// gameMode must be non-null, since name() is called on it for logging.
		if (gameMode != state.getGameMode()) {
			Logger.d(loggerTag, "calling onGameModeChanged(): " + gameMode.name());
			state.setGameMode(gameMode);
			for (StateListener l : stateEventListener) {
				l.onGameModeChanged(gameMode);
			}
		}
	}

	public void onHintModeChanged(boolean isHintMode) {
		if (isHintMode != state.isHintMode()) {
			Logger.d(loggerTag, "calling onHintModeChanged(): " + isHintMode);
			state.setHintMode(isHintMode);
			for (StateListener l : stateEventListener) {
				l.onHintModeChanged(isHintMode);
			}
		}
	}

	/**
	 * No change check: the same hint is stored and re-sent on every call, and hint and hintType
	 * are stored together so they always match.
	 */
	public void onShowHint(Hint hint, HintType hintType) {
		Logger.d(loggerTag, "onShowHint() called");
		state.setHint(hint, hintType);
		for (StateListener l : stateEventListener) {
			l.onShowHint(hint, hintType);
		}
	}

	public void onInputMethodChanged(InputMethod inputMethod) {
		// Compares by constant name, which gives the same result as comparing the enum values. A
		// null argument throws NullPointerException before anything is stored.
		if (!inputMethod.name().equals(state.getInputMethod().name())) {
			Logger.d(loggerTag, "calling onInputMethodChanged(): " + inputMethod.name());
			state.setInputMethod(inputMethod);
			for (StateListener l : stateEventListener) {
				l.onInputMethodChanged(inputMethod);
			}
		}
	}

	/**
	 * mode is only forwarded to listeners; it is not stored in State.
	 */
	public void onShowWrongDigits(SudokuValidateMode mode) {
		Logger.d(loggerTag, "calling onShowWrongDigits(): " + mode.name());
		for (StateListener l : stateEventListener) {
			l.onShowWrongDigits(mode);
		}
	}

	public void onUndoRedoPerformed() {
		Logger.d(loggerTag, "calling onUndoRedoPerformed()");
		for (StateListener l : stateEventListener) {
			l.onUndoRedoPerformed();
		}
	}

	public void onDigitSelected(int digit) {
		Logger.d(loggerTag, "calling onDigitSelected(): " + digit);
		// Stored and broadcast even when the digit equals the current one.
		state.setSelectedDigit(digit);
		for (StateListener l : stateEventListener) {
			l.onDigitSelected(digit);
		}
	}

	public void onEraseButtonChanged(boolean isChecked) {
		if (isChecked != state.isEraseEnabled()) {
			Logger.d(loggerTag, "calling onEraseButtonChanged(): " + isChecked);
			state.setEraseEnabled(isChecked);
			// Only the off-to-on change reaches listeners. For example, true stores true and calls
			// onEraseEnabled, then false stores false with no callback.
			if (isChecked) {
				for (StateListener l : stateEventListener) {
					l.onEraseEnabled();
				}
			}
		}
	}

	public void onPencilButtonChanged(boolean isChecked) {
		// Unlike erase, pencil changes notify listeners in both directions.
		if (isChecked != state.isPencilEnabled()) {
			Logger.d(loggerTag, "calling onPencilButtonChanged(): " + isChecked);
			state.setPencilEnabled(isChecked);
			for (StateListener l : stateEventListener) {
				l.onPencilChanged(isChecked);
			}
		}
	}

	public void onCellTapped(Cell cell) {
		// A null cell is ignored, with no State change and no callback.
		if (cell != null) {
			Logger.d(loggerTag, "calling onCellTapped()");
			state.setTappedCell(cell);
			// Listeners receive the instance State holds. Later taps update it in place, so a
			// listener that keeps the reference will see its values change.
			CellCoordinates tappedCell = state.getTappedCell();
			for (StateListener l : stateEventListener) {
				l.onCellTapped(tappedCell);
			}
		}
	}
	
	public void onCellSelected(Cell cell) {
		if (cell != null) {
			Logger.d(loggerTag, "calling onCellSelected()");
			state.setSelectedCell(cell);
			// Same sharing as onCellTapped: the selected-cell instance is reused and updated in
			// place.
			CellCoordinates selectedCell = state.getSelectedCell();
			for (StateListener l : stateEventListener) {
				l.onCellSelected(selectedCell);
			}
		}
	}
	
	public void onKeyPressed(int keyCode) {
		// The key code is forwarded as given, without being stored or filtered.
		Logger.d(loggerTag, "calling onKeyPressed(): " + keyCode);
		for (StateListener l : stateEventListener) {
			l.onKeyPressed(keyCode);
		}
	}

}
