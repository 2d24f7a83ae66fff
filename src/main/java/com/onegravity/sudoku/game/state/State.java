package com.onegravity.sudoku.game.state;

import android.content.Context;
import android.os.Bundle;

import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.input.InputMethod;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

/**
 * Assistance settings are always re-read from preferences and never saved; only game and play
 * fields go into the bundle.
 */
public class State {

	/** whether all play assistance is enabled (maps to {@link Setting#ASSISTANCE}) */
	private boolean assistanceEnabled;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Assistance Settings

	/** how auto-pencil marks are managed (maps to {@link Setting#AUTO_PENCIL_MODE}) */
	private AutoPencilMode autoPencilMode;
	
	/** whether initial pencil marks are computed (maps to {@link Setting#INITIAL_PENCIL_MARKS}) */
	private boolean computeInitialPencilMarks;

	/** whether pencil marks are computed recursively (maps to {@link Setting#RECURSIVE_PENCIL_MARKS}) */
	private boolean computeRecursivePencilMarks;

	/** how check puzzle button is interpreted (maps to {@link Setting#CHECK_FUNCTION_MODE}) */
	private SudokuValidateMode checkPuzzleMode;
	
	/** whether wrong digits are highlighted or not (maps to {@link Setting#HIGHLIGHT_ERRORS}) */
	private SudokuValidateMode highlightErrorsMode;

	/** how the digit selected on the keypad is highlighted (maps to {@link Setting#HIGHLIGHT_SELECTED_DIGIT}) */
	private HighlightDigitMode highlightDigitMode;

	/** whether completed digits are highlighted (maps to {@link Setting#HIGHLIGHT_COMPLETED}) */
	private boolean highlightCompletedDigits;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Game Settings

	/** whether the game is paused or not */
	private boolean isPausedGame;
	/** whether the activity is paused or not */
	private boolean isPausedActivity;

	/** hint mode */
	private boolean isHintMode;
	
	/** the current hint */
	private Hint hint;
	
	/** the current hint type */
	private HintType hintType;
	
	/** generic game mode */
	private GameMode gameMode;
	
	/** input method */
	private InputMethod inputMethod;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Play State

	/** the digit selected in the keypad */
	private int selectedDigit;
	
	/** whether pencil mode is enabled or disabled */
	private boolean pencilEnabled;
	
	/** whether erase mode is enabled or disabled */
	private boolean eraseEnabled;
	
	/** the tapped cell */
	private CellCoordinates tappedCell;

	/** the selected cell */
	private CellCoordinates selectedCell;

	//////////////////////////////////////////////////////////////////////////////////////

	State(Context context, GameMode gameMode) {
		// Reads settings before anything else so both constructors get the current preferences.
		readConfiguration(context);
		this.gameMode = gameMode;

		String inputMethodName = Preferences.getString(Setting.INPUT_METHOD);
		// valueOf throws if the stored preference is not a constant name.
		this.inputMethod = InputMethod.valueOf(inputMethodName);

		setPausedGame(false);
		// Starts with the activity paused, so the first StateManager.onResumeActivity passes its
		// guard and notifies listeners.
		setPausedActivity(true);
		setSelectedDigit(1);
		setPencilEnabled(false);
		setEraseEnabled(false);
	}

	/**
	 * The single-argument Bundle.getSerializable is deprecated; the warning is suppressed for the
	 * hint below.
	 */
	@SuppressWarnings("deprecation")
	State(Context context, Bundle inState) {
		readConfiguration(context);

		String prefix = getClass().getSimpleName() + "_";
		// hintType is not in the bundle and stays null. The activity starts paused, as in a fresh
		// State, so the first StateManager.onResumeActivity notifies listeners.
		this.isPausedActivity = true;
		this.isPausedGame = inState.getBoolean(prefix + "isPausedGame", false);
		this.isHintMode = inState.getBoolean(prefix + "hintMode", false);
		this.hint = (Hint) inState.getSerializable(prefix + "hint");
		// The bundle must come from onSaveInstanceState: a missing name gives null, and
		// valueOf(null) throws.
		this.gameMode = GameMode.valueOf(inState.getString(prefix + "gameMode"));
		this.inputMethod = InputMethod.valueOf(inState.getString(prefix + "inputMethod"));
		// Key "checkedDigit" holds selectedDigit; it must match the writer.
		this.selectedDigit = inState.getInt(prefix + "checkedDigit");
		this.pencilEnabled = inState.getBoolean(prefix + "pencilEnabled", false);
		this.eraseEnabled = inState.getBoolean(prefix + "eraseEnabled", false);
		// Both cells read the same keys, so they restore to identical coordinates; as in a fresh
		// State they stay null if none were saved.
		boolean hasCell = inState.containsKey(CellCoordinates.class.getSimpleName() + "_x");
		this.tappedCell = hasCell ? new CellCoordinates(inState) : null;
		this.selectedCell = hasCell ? new CellCoordinates(inState) : null;
	}

	/**
	 * With assistance off, every field gets a fixed fallback. The ternary calls valueOf only when
	 * assistance is on, so a bad mode string throws only then.
	 */
	private void readConfiguration(Context context) {
		assistanceEnabled = Preferences.getBoolean(Setting.ASSISTANCE);
		
		String autoPencilModeName = Preferences.getString(Setting.AUTO_PENCIL_MODE);
		autoPencilMode = assistanceEnabled ? AutoPencilMode.valueOf(autoPencilModeName) : AutoPencilMode.MANUAL;
		
		computeInitialPencilMarks = assistanceEnabled ? Preferences.getBoolean(Setting.INITIAL_PENCIL_MARKS) : false;
		computeRecursivePencilMarks = assistanceEnabled ? Preferences.getBoolean(Setting.RECURSIVE_PENCIL_MARKS) : false;
		
		String checkPuzzleModeName = Preferences.getString(Setting.CHECK_FUNCTION_MODE);
		checkPuzzleMode = assistanceEnabled ? SudokuValidateMode.valueOf(checkPuzzleModeName) : SudokuValidateMode.DISABLED;

		String highlightErrorsModeName = Preferences.getString(Setting.HIGHLIGHT_ERRORS);
		highlightErrorsMode = assistanceEnabled ? SudokuValidateMode.valueOf(highlightErrorsModeName) : SudokuValidateMode.DISABLED;

		String highlightDigitModeName = Preferences.getString(Setting.HIGHLIGHT_SELECTED_DIGIT);
		highlightDigitMode = assistanceEnabled ? HighlightDigitMode.valueOf(highlightDigitModeName) : HighlightDigitMode.DISABLED;

		highlightCompletedDigits = assistanceEnabled ? Preferences.getBoolean(Setting.HIGHLIGHT_COMPLETED) : false;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		String prefix = getClass().getSimpleName() + "_";
		outState.putBoolean(prefix + "isPausedGame", this.isPausedGame);
		outState.putBoolean(prefix + "hintMode", this.isHintMode);
		outState.putSerializable(prefix + "hint", this.hint);
		outState.putString(prefix + "gameMode", this.gameMode.name());
		outState.putString(prefix + "inputMethod", this.inputMethod.name());
		outState.putInt(prefix + "checkedDigit", this.selectedDigit);
		outState.putBoolean(prefix + "pencilEnabled", this.pencilEnabled);
		outState.putBoolean(prefix + "eraseEnabled", this.eraseEnabled);
		// Cells are written only once set. Both write the same keys, so the selected cell, written
		// last, is what both restore to.
		if (this.tappedCell != null) this.tappedCell.onSaveInstanceState(outState);
		if (this.selectedCell != null) this.selectedCell.onSaveInstanceState(outState);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// assistance getters
	
	public boolean isAssistanceEnabled() {
		return assistanceEnabled;
	}
	
	public AutoPencilMode getAutoPencilMode() {
		return autoPencilMode;
	}

	public boolean computeInitialPencilMarks() {
		return computeInitialPencilMarks;
	}

	public boolean isComputeRecursivePencilMarks() {
		return computeRecursivePencilMarks;
	}

	public SudokuValidateMode getCheckPuzzleMode() {
		return checkPuzzleMode;
	}

	public SudokuValidateMode getHighlightErrorsMode() {
		return highlightErrorsMode;
	}

	public HighlightDigitMode getHighlightSelectedDigitMode() {
		return highlightDigitMode;
	}

	public boolean highlightCompletedDigits() {
		return highlightCompletedDigits;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// game getters

	public boolean isPaused() {
		// The game counts as paused if either the user or the activity lifecycle paused it.
		return isPausedGame || isPausedActivity;
	}

	public boolean isPausedGame() {
		return isPausedGame;
	}
	
	public boolean isPausedActivity() {
		return isPausedActivity;
	}
	
	public boolean isHintMode() {
		return isHintMode;
	}
	
	public Hint getHint() {
		return hint;
	}
	
	public HintType getHintType() {
		return hintType;
	}
	
	public GameMode getGameMode() {
		return gameMode;
	}
	
	public InputMethod getInputMethod() {
		return inputMethod;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// play getters

	public boolean isPencilEnabled() {
		return pencilEnabled;
	}
	
	public int getSelectedDigit() {
		return selectedDigit;
	}
	
	public boolean isEraseEnabled() {
		return eraseEnabled;
	}
	
	public CellCoordinates  getTappedCell() {
		return tappedCell;
	}
	
	public CellCoordinates  getSelectedCell() {
		return selectedCell;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// game setters

	void setPausedGame(boolean isPausedGame) {
		// Setters are package-private, so code outside this package changes state only through
		// StateManager, which notifies listeners.
		this.isPausedGame = isPausedGame;
	}

	void setPausedActivity(boolean isPausedActivity) {
		this.isPausedActivity = isPausedActivity;
	}

	void setHintMode(boolean isHintMode) {
		this.isHintMode = isHintMode;
	}

	/**
	 * Hint and type are stored together. Only the hint is saved, so hintType is null after a
	 * restore.
	 */
	void setHint(Hint hint, HintType hintType) {
		this.hint = hint;
		this.hintType = hintType;
	}

	void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}
	
	void setInputMethod(InputMethod inputMethod) {
		this.inputMethod = inputMethod;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// play setters
	
	void setSelectedDigit(int checkedDigit) {
		this.selectedDigit = checkedDigit;
	}
	
	void setPencilEnabled(boolean isPencilEnabled) {
		this.pencilEnabled = isPencilEnabled;
	}
	
	void setEraseEnabled(boolean isEraseEnabled) {
		this.eraseEnabled = isEraseEnabled;
	}

	void setTappedCell(Cell tappedCell) {
		// Reuses the existing object, so the reference listeners got on earlier taps follows this
		// cell too.
		this.tappedCell = this.tappedCell == null ? new CellCoordinates(tappedCell) : this.tappedCell.update(tappedCell);
	}
	
	void setSelectedCell(Cell selectedCell) {
		this.selectedCell = this.selectedCell == null ? new CellCoordinates(selectedCell) : this.selectedCell.update(selectedCell);
	}

}
