package com.onegravity.sudoku.importer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.util.Logger;

/**
 * Base class for importers. importSudokus() runs the subclass import inside one database
 * transaction, then ends the transaction and closes the database.
 */
public abstract class SudokuImport {

    // a string to filter LogCat messages
    protected String loggerTag = this.getClass().getSimpleName();

    private SudokuDatabase mDb;

    private Uri mUri;

    private Handler mHandler;

    // condition to terminate an import process
    private volatile boolean mIsCancelled;


    /**
     * Each instance opens its own database here, and importSudokus() closes it at the end of every
     * run.
     */
    public SudokuImport(Context context, Uri uri) {
        mUri = uri;
        mIsCancelled = false;
        mDb = new SudokuDatabase();
    }

    /**
     * Must be called before a subclass reports progress, because setMaxProgress and
     * publishProgress post to this handler without a null check.
     */
    public void initialize(Handler handler) {
        mHandler = handler;
    }

    /**
     * Master import method.
     * <ol>
     * <li>start transaction
     * <li>call the abstract importTheSudokus() method (concrete implementation in a child class)
     * <li>ends transaction
     * </ol>
     * 
     * @return result object containing details about the import process
     * @throws SudokuImportException
     *             in case of import error
     */
    public final SudokuImportResult importSudokus() throws SudokuImportException {
        // A cancel that arrives before the start returns null without opening a transaction, so
        // callers must handle a null result.
        if (mIsCancelled) {
            // still nothing to do, import stopped
            mDb.close();
            return null;
        }

        long time = System.currentTimeMillis();
        SudokuImportResult res;
        try {
            // Everything the subclass inserts goes into this single transaction.
            mDb.beginTransaction();

            // slave import method
            res = importTheSudokus();

            // A cancel during the import still returns the result, but the transaction is then
            // ended without being marked successful.
            if (!mIsCancelled) {
                // commit all changes to the database
                mDb.setTransactionSuccessful();
            }
        } catch (SudokuImportException e) {
            // Import errors are rethrown unchanged. Any other exception, including runtime ones,
            // is wrapped so callers only ever see SudokuImportException.
            Logger.e(loggerTag, e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Logger.e(loggerTag, e.getMessage(), e);
            throw new SudokuImportException(e.getMessage(), e);
        } finally {
            // endTransaction and close each have their own try, so a failure in one still runs the
            // other. Both failures are swallowed so they cannot replace an exception already in
            // flight.
            try {
                mDb.endTransaction();
            } catch (Exception e) {
                // not much we can do here
            }
            try {
                mDb.close();
            } catch (Exception e) {
                // not much we can do here
            }
        }
        // %f prints six decimals, e.g. 1500 ms logs "1.500000 seconds".
        Logger.d(loggerTag, String.format("importSudokus() terminated in %f seconds", ((System.currentTimeMillis() - time) / 1000F)));
        return res;
    }

    /**
     * Method called from any thread to cancel the import process.
     */
    public final void cancel() {
        // Logs the previous state; repeated calls are harmless.
        Logger.d(loggerTag, this.getClass().getSimpleName() + ".cancel() called: " + mIsCancelled);
        // The flag is set before the hook runs. Being volatile, it is seen by the importing thread
        // polling isCancelled().
        mIsCancelled = true;
        cancelImport();
    }


    /* Subclass hooks */

    /**
     * The actual import method (implemented in subclasses) called by importSudokus().
     * 
     * @return result object containing details about the import process
     * @throws SudokuImportException
     *             in case of import error
     */
    protected abstract SudokuImportResult importTheSudokus() throws SudokuImportException;

    /**
     * Hook method called by cancel(). To be implemented by concrete classes.
     */
    protected abstract void cancelImport();


    /* Utilities for subclasses */

    protected final boolean isCancelled() {
        return mIsCancelled;
    }

    protected final Uri getUri() {
        return mUri;
    }

    /**
     * Returns -1 if the name is null or no folder was inserted. With update=true an existing
     * folder of that name is reused; with false a new folder is always inserted.
     */
    protected final long createFolder(final String folderName, final Sudoku.Difficulty level, final boolean update) {
        long folderID = -1;
        if (folderName != null) {
            FolderInfo fi = update ? mDb.getFolderInfo(folderName) : null;
            // if there is no folder with the given name (or we don't want to add to an existing
            // one) we create as new one
            fi = fi != null ? fi : mDb.insertFolder(folderName, System.currentTimeMillis(), false, level);
            folderID = fi != null ? fi.getID() : -1;
        }
        return folderID;
    }

    /**
     * A folder ID of -1, such as a failed createFolder, skips the insert and returns -1. Null or
     * empty notes are not attached.
     */
    protected final long createSudoku(long folderID, String data, Sudoku.Difficulty level, String notes) throws IllegalArgumentException {
        long rowID = -1;
        if (folderID != -1) {
            Sudoku.Builder sb = new Sudoku.Builder().difficulty(level).data(data);
            if (notes != null && notes.length() > 0) {
                sb = sb.note(notes);
            }
            rowID = mDb.insertSudoku(folderID, sb.build());
        }
        return rowID;
    }

    protected final void setMaxProgress(int progress) {
        // Message what=0 carries the maximum and what=1 the current progress, both in arg1; the
        // handler must tell them apart by these codes.
        mHandler.obtainMessage(0, progress, 0).sendToTarget();
    }

    protected final void publishProgress(int progress) {
        mHandler.obtainMessage(1, progress, 0).sendToTarget();
    }

}
