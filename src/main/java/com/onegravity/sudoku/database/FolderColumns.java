package com.onegravity.sudoku.database;

import android.provider.BaseColumns;

/**
 * Class with constants that contain DB field names for the Folder table.
 *
 */
public abstract class FolderColumns implements BaseColumns {

    /**
     * Column names for the folder table. The _ID and _COUNT names come from BaseColumns.
     */
    public static final String NAME = "name";
    public static final String CAPTURE_FOLDER = "capture_folder";
    public static final String CREATED = "created";
    public static final String DIFFICULTY = "difficulty";
    public static final String COUNT_NOT_PLAYED = "count_not_played";
    public static final String COUNT_PLAYING = "count_playing";
    public static final String COUNT_SOLVED = "count_solved";

}
