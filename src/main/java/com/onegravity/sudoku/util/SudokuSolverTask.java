package com.onegravity.sudoku.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.Solver;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.game.state.SudokuValidateMode;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;

/**
 * <p>This SudokuSolverTask calls and controls the actual solver.
 * Use computeSolutionSync or computeSolutionAsync to start the solution 
 * calculation. The async variant runs the solver in a background thread
 * to keep the UI responsive.</p>
 *  
 * <p>A callback specified in the constructor informs clients 
 * about the solution.</p>
 */
public class SudokuSolverTask extends AsyncTask<Boolean, Void, Void> 
                              implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private String loggerTag = getClass().getSimpleName();
    
    private Context context;
    
    private SudokuSolverCallback callback;
    
    /**
     * Synchronously computes a solution for a given grid (or fails if the grid is not solvable).
     *  
     * @param activity     context
     * @param grid         the Sudoku to solve
     * @param onlyOriginal solve original (=initial) sudoku (true) or current grid (false)
     * @param markAsSolved copy the solution into the grid
     * @param showProgress indicate progress
     * @return true if the grid has a solution, false otherwise 
     */
    public static boolean computeSolutionSync(Activity activity, SudokuGrid grid, boolean onlyOriginal, boolean markAsSolved, boolean showProgress) {
        // Runs the solver on the calling thread only when no solution is stored yet. onPreExecute
        // never runs, so no progress dialog appears and the null callback is never called.
        if (!grid.hasSolution()) {
            SudokuSolverTask solver = new SudokuSolverTask(activity, grid, null, showProgress);
            solver.solve(onlyOriginal, markAsSolved);
        }
        return grid.hasSolution();
    }
    
    /**
     * Compute a solution for a given grid and fires a callback upon the result. 
     *  
     * @param activity         context
     * @param grid             the Sudoku to solve
     * @param onlyOriginal     solve original (=initial) sudoku (true) or current grid (false)
     * @param markAsSolved     copy the solution into the grid
     * @param showMessage      show a toast to notify the user that the Sudoku has been solved
     *                         (either correctly or incorrectly)
     * @param showNoSolution   show a toast in case the Sudoku cannot be solved
     * @param correctMessageId ID of the string resource with the "solved" message 
     * @param failMessageId    ID of the string resource with the "no solution" message
     * @param validateMode     show mistakes in this mode if no solution was found
     * @param stateManager     state manager to show mistakes
     * @param showProgress     indicate progress
     * @param callback         is informed once the solver is done
     */
    public static void computeSolutionAsync(
    		final Activity activity, 
    		final SudokuGrid grid, 
    		boolean onlyOriginal, 
    		boolean markAsSolved, 
    		final boolean showMessage, 
    		final boolean showNoSolution, 
    		final int correctMessageId, 
    		final int failMessageId, 
    		final SudokuValidateMode validateMode, 
    		final StateManager stateManager, 
    		boolean showProgress, 
    		final SudokuSolverCallback callback) {
        // If a solution is already stored, nothing runs and neither onSolved nor onCancelled is
        // called.
        if (!grid.hasSolution()) {
            SudokuSolverTask solver = new SudokuSolverTask(activity, grid, new SudokuSolverCallback() {
    			@Override
    			public void onCancelled() {
    				if (callback != null) {
    					callback.onCancelled();
    				}
    			}
				@Override
				public void onSolved(SudokuGrid grid, boolean solved) {
					// "solved" only means a solution was found. matchesSolvedGrid then chooses
					// whether the correct or the fail message is shown.
					if (showMessage && solved) {
						String message = activity.getString(grid.matchesSolvedGrid() ? correctMessageId : failMessageId);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					} 
					else if (showNoSolution && !solved) {
						String message = activity.getString(failMessageId);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
					// stateManager must be non-null whenever validateMode is non-null and no
					// solution is found.
					if (validateMode != null && !solved) {
						stateManager.onShowWrongDigits(validateMode);
					}
					if (callback != null) {
						callback.onSolved(grid, solved);
					}
    			}
    		},
    		showProgress);
    		// Arguments arrive in doInBackground as params[0] and params[1], so this order must
    		// match solve.
    		solver.execute(onlyOriginal, markAsSolved);
        }
    }
    
    /**
     * Convenience method with no callback
     */
    public static void computeSolutionAsync(Activity activity, SudokuGrid grid, boolean onlyOriginal, 
            boolean markAsSolved, boolean showMessage, boolean showNoSolution, int correctMessageId, 
            int failMessageId, SudokuValidateMode validateMode, StateManager stateManager, boolean showProgress) {
        computeSolutionAsync(
        		activity, grid, onlyOriginal, markAsSolved, showMessage, 
        		showNoSolution, correctMessageId, failMessageId, validateMode, stateManager, showProgress, null);
    }

    private SudokuGrid grid; 

    private ProgressDialog progressDialog;

    private boolean showProgress;

    /**
     * Cancellation is only noticed at the checks inside solve. A running brute-force search is not
     * interrupted.
     */
    private volatile boolean hasBeenCancelled;
    private boolean hasBeenSolved;
    
    /**
     * A null callback is only usable with solve called directly, because onPostExecute calls it
     * unconditionally.
     */
    public SudokuSolverTask(Context context, SudokuGrid grid, SudokuSolverCallback callback, boolean showProgress) {
        this.context = context;
        this.grid = grid;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        hasBeenCancelled = false;
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.dialog_solver_running_title));
            progressDialog.setMessage(context.getString(R.string.dialog_solver_running_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setButton(context.getString(R.string.button_cancel), this);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        return solve(params[0], params[1]);
    }
    
    @Override
    protected void onPostExecute(Void result) {
        try {
            if (showProgress) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.e(loggerTag, e.getMessage(), e);
        }
        // A null grid is also reported as a cancellation.
        if (hasBeenCancelled || grid == null) {
        	callback.onCancelled();
        	return;
        }
        callback.onSolved(grid, hasBeenSolved);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        hasBeenCancelled = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hasBeenCancelled = true;
    }

    /**
     * Works on a clone and touches the grid only after a solution is found and no cancel was seen.
     * The model marks empty cells with -1, the solver with 0.
     */
    private Void solve(boolean onlyOriginal, boolean markAsSolved) {
        if (grid == null) return null;
        
        int size = grid.getSize();

        // work on a clone of the grid
        SudokuGrid cloneGrid = grid.clone();

        Grid solverGrid = new Grid();

        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                Cell currentCell = cloneGrid.getCell(x, y);
                // With onlyOriginal, non-given cells are cleared in the clone so only the initial
                // puzzle is solved.
                if (currentCell.getType() != Cell.Type.GIVEN & onlyOriginal) {
                    currentCell.clearValue();
                }
                int value = currentCell.getValue();
                // An empty cell, -1 in the model, becomes 0 for the solver.
                value = (value == -1 ? 0 : value);
                solverGrid.setCellValue(x, y, value);
            }
        }

        if (hasBeenCancelled) return null;

        Solver solver = new Solver(solverGrid, null);

        solver.rebuildPotentialValues();

        Hint hint = solver.bruteForceSolve();
        // Only a hint whose text is "solution", in any case, counts as solved. A null hint or any
        // other hint means no solution.
        hasBeenSolved = (hint != null && hint.toString().equalsIgnoreCase("solution"));

        if (hasBeenCancelled) return null;

        if (hasBeenSolved) {
            // Solved
            hint.apply();

            // Retrieve values from hint repository into the grid
            for (int y = 0; y < 9; ++y) {
                for (int x = 0; x < 9; ++x) {
                    // Get value from repository
                    int value = solverGrid.getCell(x, y).getValue();
                    // Maps the solver's 0 back to the model's empty value -1.
                    if (value == 0) {
                        value = -1;
                    }

                    Cell currentCell = cloneGrid.getCell(x, y);
                    // The existing cell type is passed back, so given cells stay given.
                    currentCell.setValue(value, currentCell.getType());
                }
            }
        }

        // A cancel seen after the search still discards the result and leaves the grid unchanged.
        if (hasBeenCancelled) return null;

        if (hasBeenSolved) {
            // only update the grid's solution if a solution has been found
            grid.setSolution(cloneGrid);
            if (markAsSolved) {
                // Change propagation is stopped around the bulk copy, and hasChanged is called
                // once afterwards.
                grid.stopPropagateChanges();
                grid.copySolution2Grid();
                grid.resumePropagateChanges();
                grid.hasChanged();
            }
        }

        return null;
    }



    /* ************************************************************************************************
     * 
     * The callback will be invoked upon completion
     * 
     * ***********************************************************************************************/
    public interface SudokuSolverCallback {
    	/**
    	 * In the async path both methods run from onPostExecute. onCancelled covers a user cancel
    	 * or a missing grid.
    	 */
    	public void onCancelled();
    	public void onSolved(SudokuGrid grid, boolean solved);
    }

}
