/*
 * Generates a sudoku of the chosen difficulty on a background thread and saves it into a database
 * folder, while an indeterminate, cancelable progress dialog is shown. onPreExecute shows the
 * dialog, doInBackground runs the generator, copies its digits into a new sudoku as givens and
 * inserts it, and onPostExecute dismisses the dialog and notifies the callback. Cancelling, either
 * through the dialog or its button, sets a flag and interrupts the generator so that nothing is
 * saved.
 */
package com.onegravity.sudoku.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.generator.Generator;
import com.onegravity.sudoku.generator.Symmetry;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class GenerateSudokuTask 
    extends AsyncTask<Void, Void, Void> 
    implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener 
{

    /**
     * Volatile because onCancel writes it on the UI thread while doInBackground reads it on the
     * worker thread.
     */
    private volatile boolean hasBeenCancelled = false;
    
    private Context context;
    private long folderID;
    private Sudoku.Difficulty level;
    private ProgressDialog progressDialog;
    private SudokuDatabase db;
    /**
     * Volatile for the same cross-thread reason. If cancel arrives before this is assigned, only
     * the flag is set: generation still runs to the end, but its result is discarded.
     */
    private volatile Generator generator;
    private GenerateSudokuCallback callback;
    
    
    public GenerateSudokuTask(Context context, long folderID, Sudoku.Difficulty level, SudokuDatabase db, GenerateSudokuCallback callback) {
        this.context = context;
        this.folderID = folderID;
        this.level = level;
        this.db = db;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_generator_running_title));
        progressDialog.setMessage(context.getString(R.string.dialog_generator_running_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        // Both the back-key cancel and this button lead into onCancel.
        progressDialog.setButton(context.getString(R.string.button_cancel), this);
        progressDialog.show();
     }

    @Override
    protected Void doInBackground(Void... params) {
        Sudoku sudoku = new Sudoku.Builder().difficulty(level).build();
        SudokuGrid sudokuGrid = sudoku.getGrid();

        EnumSet<Symmetry> symmetries = EnumSet.noneOf(Symmetry.class);
        symmetries.add(Symmetry.AntiDiagonal);
        symmetries.add(Symmetry.BiDiagonal);
        symmetries.add(Symmetry.Orthogonal);
        symmetries.add(Symmetry.Rotational180);
        symmetries.add(Symmetry.Rotational90);
        symmetries.add(Symmetry.Full);
        // EnumSet iterates in enum declaration order, so the list holds these six symmetries in
        // that order, not in insertion order.
        List<Symmetry> symList = new ArrayList<Symmetry>(symmetries);

        generator = new Generator();
        // Blocks until a grid within the level's difficulty bounds is found or the generator is
        // interrupted.
        Grid grid = generator.generate(symList, level.getMinDifficulty(), level.getMaxDifficulty());

        // Checked after generation returns, so a cancelled run leaves the database untouched.
        if (!hasBeenCancelled) {
            // copy the generated values (1-9) into the grid as given values
            for (int y = 0; y < 9; ++y) {
                for (int x = 0; x < 9; ++x) {
                    int value = grid.getCellValue(x, y);
                    // Values outside 1 to 9, such as 0 for an empty cell, are skipped, leaving
                    // those cells empty.
                    if (value >= 1 && value <= 9) {
                        sudokuGrid.getCell(x, y).setValue(value, Cell.Type.GIVEN);
                    }
                }
            }
            
            // save the sudoku in the database 
            db.insertSudoku(folderID, sudoku);
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismissal failures are only logged, so the callback below still runs.
        try {
            progressDialog.dismiss();
        } 
        catch (Exception e) {
            Logger.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        
        // Called after cancellation as well, so it does not mean a sudoku was saved.
        if (callback != null) {
            callback.onGenerated();
        }
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    public void onCancel(DialogInterface dialog) {
        hasBeenCancelled = true;
        if (generator != null) {
            generator.interrupt();
        }
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {
        // Every button press counts as a cancel, whatever the value of which.
        onCancel(null);
    }


    public static interface GenerateSudokuCallback {
        public void onGenerated();
    }

}
