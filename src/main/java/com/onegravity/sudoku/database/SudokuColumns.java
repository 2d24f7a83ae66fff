package com.onegravity.sudoku.database;

import android.provider.BaseColumns;

/**
 * Class with constants that contain DB table and field names for the Sudoku table.
 *
 */
public abstract class SudokuColumns implements BaseColumns {

    /**
     * Holds the _ID of the folder row this puzzle belongs to. The puzzle's own key is the
     * inherited _ID.
     */
    public static final String FOLDER_ID = "folder_id";
    public static final String CREATED = "created";
    public static final String LAST_PLAYED = "last_played";
    public static final String TIME_PLAYED = "time_played";
    public static final String DIFFICULTY = "difficulty";
    public static final String STATE = "state";
    public static final String DATA = "data";

    public static final String PUZZLE_NOTE = "puzzle_note";

}
