/*
 * Enumerates the stored preferences, each pairing a SharedPreferences key with a default. The
 * default's type is chosen by the constructor that the constant's literal matches. Preferences
 * reads key() and the matching default getter, and the other default fields keep Java's zero
 * values (false, 0, 0L, null).
 */
package com.onegravity.sudoku.util;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.game.input.InputMethod;
import com.onegravity.sudoku.game.state.AutoPencilMode;
import com.onegravity.sudoku.game.state.SudokuValidateMode;

import java.io.Serializable;

public enum Setting implements Serializable {

	DB_HAS_BEEN_INITIALIZED("db_has_been_initialized", false),
	DB_IS_ON_SDCARD("db_on_sdcard", false),
	DB_WORKS_ON_SDCARD("db_works_on_sdcard", true),
	DB_VERSION("DATABASE_VERSION", 0),

	SUDOKU4EVER_AD_SHOWN("sudoku4ever_ad_shown", false),
	
	RELEASE_NOTES_SHOWN("release_notes_shown", ""),
	
	IS_UPGRADED("IS_UPGRADED", false),
	/**
	 * The cast picks the String constructor, giving a null default string.
	 */
	LICENSE_KEY("LICENSE_KEY", (String) null),
	
	/**
	 * The L suffix picks the long constructor, so -1 lands in defLong and must be read with
	 * getLong.
	 */
	LAST_PLAYED_SUDOKU("sudoku_playing", -1L),
	
	CURRENT_TAB("sudokumanage_currentTab", "TAB1"),

	SUDOKU_FILTER_TAB1("sudokufilter_tab1", Sudoku.State.NOT_PLAYED.name()),
	SUDOKU_FILTER_TAB2("sudokufilter_tab2", Sudoku.State.PLAYING.name()),
	SUDOKU_FILTER_TAB3("sudokufilter_tab3", Sudoku.State.SOLVED.name()),
	/**
	 * The default is the three state names joined by ':', the form SudokuFilter parses, so tab 4
	 * starts with every state selected.
	 */
	SUDOKU_FILTER_TAB4("sudokufilter_tab4", Sudoku.State.NOT_PLAYED.name() + ":" + Sudoku.State.PLAYING.name() + ":" + Sudoku.State.SOLVED.name()),
	
	SHOW_EMPTY_FOLDERS_TAB1("showemptyfolders_tab1", false),
	SHOW_EMPTY_FOLDERS_TAB2("showemptyfolders_tab2", false),
	SHOW_EMPTY_FOLDERS_TAB3("showemptyfolders_tab3", false),
	SHOW_EMPTY_FOLDERS_TAB4("showemptyfolders_tab4", true),
	
	@Deprecated
    CHECK_AGAINST_SOLUTION("check_against_solution", true),
	CHECK_FUNCTION_MODE("check_button", SudokuValidateMode.INCORRECT.name()),
	@Deprecated
    HIGHLIGHTING_ERRORS("highlighting_errors", true),
	HIGHLIGHT_ERRORS("highlight_errors", SudokuValidateMode.ILLOGICAL.name()),
	INPUT_METHOD("input_method", InputMethod.DIGIT_FIRST.name()),
	ORIENTATION("orientation", Helper.ScreenOrientation.SENSOR.name()),
	SCREENMODE("screenmode", Helper.ScreenMode.AUTOMATIC.name()),
	THEME("theme", "default"),
	/**
	 * The stored key differs from the constant name; changing a key string leaves values saved
	 * under the old key unread.
	 */
	ASSISTANCE("fun_mode", true),
	AUTO_PENCIL_MODE("auto_pencil", AutoPencilMode.AUTO_ERASE.name()),
	INITIAL_PENCIL_MARKS("compute_pencil_marks_at_game_start", false),
	RECURSIVE_PENCIL_MARKS("eliminate_pencil_marks_recursively", false),
	@Deprecated
    HIGHLIGHT_SELECTED("highlighting_selected", true),
	HIGHLIGHT_SELECTED_DIGIT("highlight_selected_digit", "ADDITIONAL"),
	HIGHLIGHT_COMPLETED("highlighting_completed", true),
	HINT_BUTTON("hint_button", false);

	/**
	 * Only the default field matching the constructor is meaningful per constant; for example,
	 * defInt() of THEME returns 0 rather than failing.
	 */
	private String key;
	private int defInt;
	private long defLong;
	private String defString;
	private boolean defBoolean;
	
	Setting(String key, boolean def) {
		this.key = key;
		defBoolean = def;
	}
	
	Setting(String key, String def) {
		this.key = key;
		defString = def;
	}
	
	Setting(String key, int def) {
		this.key = key;
		defInt = def;
	}
	
	Setting(String key, long def) {
		this.key = key;
		defLong = def;
	}
	
	public String key() {
		return key;
	}
	
	public String defString() {
		return defString;
	}
	
	public boolean defBoolean() {
		return defBoolean;
	}
	
	public int defInt() {
		return defInt;
	}
	
	public long defLong() {
		return defLong;
	}
}
