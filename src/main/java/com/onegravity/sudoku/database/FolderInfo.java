/*
 * Holds one folder's id, name, capture-folder flag, difficulty and a puzzle count for each of
 * three states, all set by the constructor. getCount reads a single counter, and incCount and
 * decCount change one counter by one per call. getCountDetail turns the counters into a localized
 * summary, dropping any state the given SudokuFilter excludes.
 */
package com.onegravity.sudoku.database;

import static com.onegravity.sudoku.Sudoku.State.NOT_PLAYED;
import static com.onegravity.sudoku.Sudoku.State.PLAYING;
import static com.onegravity.sudoku.Sudoku.State.SOLVED;

import android.content.Context;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku.Difficulty;
import com.onegravity.sudoku.Sudoku.State;
import com.onegravity.sudoku.util.SudokuFilter;

/**
 * The FolderInfo class is a data class for easy access to Folder information.
 *
 */
public final class FolderInfo {

    private long id;
    private String name;
    private boolean isCaptureFolder;
    private Difficulty level;

    private int countNotPlayed;
    private int countPlaying;
    private int countSolved;

    @SuppressWarnings("unused")
    private FolderInfo() {}     // we don't want an empty default constructor

    public FolderInfo(long id, String name, boolean isCaptureFolder, Difficulty level, int countNotPlayed, int countPlaying, int countSolved) {
        this.id = id;
        this.name = name;
        this.isCaptureFolder = isCaptureFolder;
        this.level = level;
        this.countNotPlayed = countNotPlayed;
        this.countPlaying = countPlaying;
        this.countSolved = countSolved;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCaptureFolder() {
        return isCaptureFolder;
    }

    public Difficulty getDifficulty() {
        return level;
    }

    /**
     * Any state without a case here yields 0, and a null state makes the switch throw
     * NullPointerException.
     */
    public int getCount(State state) {
        switch (state) {
            case SOLVED:
                return countSolved;

            case PLAYING:
                return countPlaying;

            case NOT_PLAYED:
                return countNotPlayed;
        }

        return 0;
    }

    /**
     * The text is a total followed by a parenthesized breakdown of the nonzero counts. For
     * example, with a null filter and counts of 3 not played, 0 playing and 2 solved, the total is
     * 5, so the n_puzzles text gets 5 and is followed by the not-started part with 3 and the
     * solved part with 2.
     */
    public String getCountDetail(Context c, SudokuFilter filter) {
        StringBuilder sb = new StringBuilder();

        // A null filter keeps every state; otherwise each state missing from the filter
        // contributes 0 to both the total and the breakdown.
        int countNotPlayed = (filter == null || filter.containsValue(NOT_PLAYED)) ? this.countNotPlayed : 0;
        int countPlaying = (filter == null || filter.containsValue(PLAYING)) ? this.countPlaying : 0;
        int countSolved = (filter == null || filter.containsValue(SOLVED)) ? this.countSolved : 0;
        int countTotal = countNotPlayed + countPlaying + countSolved;

        if (countTotal == 0) {
            sb.append(c.getString(R.string.no_puzzles));
        }
        else {
            sb.append(countTotal == 1 ? c.getString(R.string.one_puzzle) : c.getString(R.string.n_puzzles, countTotal));

            if (countNotPlayed != 0 || countPlaying != 0 || countSolved != 0) {
                sb.append(" (");

                // A comma follows a part only when some later part is nonzero, so no trailing
                // separator appears before the closing parenthesis.
                if (countNotPlayed != 0) {
                    sb.append(c.getString(R.string.n_notstarted, countNotPlayed));
                    if (countPlaying != 0 || countSolved != 0) sb.append(", ");
                }
                if (countPlaying != 0) {
                    sb.append(c.getString(R.string.n_playing, countPlaying));
                    if (countSolved != 0) sb.append(", ");
                }
                if (countSolved != 0) {
                    sb.append(c.getString(R.string.n_solved, countSolved));
                }

                sb.append(")");
            }
        }

        return sb.toString();
    }

    public void setName(String folderName) {
        name = folderName;
    }

    /**
     * Only the counter for the given state changes, and a state without a case leaves all counters
     * as they were.
     */
    public void decCount(State state) {
        switch (state) {
            case SOLVED:
                countSolved--;
                break;

            case PLAYING:
                countPlaying--;
                break;

            case NOT_PLAYED:
                countNotPlayed--;
                break;
        }
    }

    public void incCount(State state) {
        switch (state) {
            case SOLVED:
                countSolved++;
                break;

            case PLAYING:
                countPlaying++;
                break;

            case NOT_PLAYED:
                countNotPlayed++;
                break;
        }
    }

}
