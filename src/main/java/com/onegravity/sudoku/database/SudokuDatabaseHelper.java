/*
 * Manages the app's SQLite puzzle database: where it lives (external storage or app-private
 * storage), how it is first filled, and how older schema versions are upgraded. One
 * SQLiteOpenHelper is created lazily and cached. The public open methods read the stored location
 * preference, try that location, and on failure retry internal storage and rewrite the location
 * flags. initDB unpacks a prebuilt database from a zip asset, createDB builds an empty one through
 * the helper's onCreate, and migrateDB chains version steps inside one transaction. Long copies
 * report progress by posting a Runnable to the supplied Handler and stop early once interrupt()
 * sets a volatile flag.
 */
package com.onegravity.sudoku.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.os.Handler;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.Config;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class SudokuDatabaseHelper {

    /**
     * Schema version given to the open helper and written to preferences after a successful init,
     * create or migration.
     */
    public static final int DATABASE_VERSION = 5;

    /**
     * Asset name of the zip archive whose first entry is the prebuilt database file copied by
     * initDB.
     */
    private static final String DB_LOCATION_ASSETS = "sudokus.zip";

    private final String loggerTag = getClass().getSimpleName();

    private final Handler handler;

    /**
     * Static, but assigned again by every constructor call: the external storage root plus the
     * configured subfolder, and the FULL variant adds the database file name.
     */
    private static String DB_PATH_SDCARD;
    private static String DB_PATH_FULL_SDCARD;

    /**
     * Parent of the platform's database path for this app, so a file copied here is the one a
     * helper opens by the bare database name.
     */
    private static String DB_PATH_PHONE;
    private static String DB_PATH_FULL_PHONE;

    private final int UPDATE_INTERVAL = 5;

    /**
     * Cached open helper, bound to the path it was created with; close() sets it to null so that
     * the next open can build a helper for another location.
     */
    private SQLiteOpenHelper helper;

    /**
     * volatile because interrupt() sets it from another thread while the copy loops and result
     * checks read it on the worker thread.
     */
    private volatile boolean isInterrupted;
    private boolean isInitializing;
    private boolean isMigrating;

    /**
     * Progress accumulated by copyFile on the worker thread and read by progressUpdater when the
     * handler runs it.
     */
    private int progressStatus;

    private ProgressDialog progressDialog;

    /**
     * Runs on the handler's thread so the dialog is only touched there; exceptions are logged and
     * not propagated, and a null dialog is skipped.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                if (progressDialog != null) {
                    progressDialog.setProgress(progressStatus);
                }
            }
            catch (Exception e) {
                Logger.e(loggerTag, e.getMessage(), e);
            }
        }
    };

    /**
     * The handler receives every progress post, so it should belong to the thread that owns the
     * progress dialog.
     */
    SudokuDatabaseHelper(Handler handler) {
        this.handler = handler;

        isInitializing = false;
        isMigrating = false;

        isInterrupted = false;

        DB_PATH_SDCARD = Environment.getExternalStorageDirectory() + "/" + Config.getDBPath_SDCard();
        DB_PATH_FULL_SDCARD = DB_PATH_SDCARD + "/" + SudokuDatabase.DATABASE_NAME;

        DB_PATH_PHONE = SudokuApplication.getContext().getDatabasePath(SudokuDatabase.DATABASE_NAME).getParent();
        DB_PATH_FULL_PHONE = DB_PATH_PHONE + "/" + SudokuDatabase.DATABASE_NAME;
    }

    /**
     * Opens the location stored in preferences; if that throws, it retries internal storage and,
     * only when the retry succeeds, records that the database neither is on nor works on the SD
     * card. Returns null when both attempts throw, so callers must check the result.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        boolean isOnSDCard = Preferences.getBoolean(Setting.DB_IS_ON_SDCARD);

        SQLiteDatabase ret;
        try {
            ret = getReadableDatabase(isOnSDCard);
        }
        catch (Exception e) {
            Logger.e(loggerTag, "getReadableDatabase(" + isOnSDCard + ") failed", e);
            try {
                ret = getReadableDatabase(false);
                Preferences.putBoolean(Setting.DB_IS_ON_SDCARD, false, false);
                Preferences.putBoolean(Setting.DB_WORKS_ON_SDCARD, false, true);
            }
            catch (Exception e2) {
                Logger.e(loggerTag, "getReadableDatabase(false) failed", e2);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Reuses the cached helper whatever onSDCard says; only when none is cached is a new one
     * built, for the full SD path or for the bare name, which the platform resolves to app
     * storage. The helper is cached only after the open succeeds, so a failed open leaves no
     * helper behind.
     */
    private synchronized SQLiteDatabase getReadableDatabase(boolean onSDCard) throws SQLiteException{
        SQLiteOpenHelper helper = this.helper != null ? this.helper :
                new MySQLiteOpenHelper(SudokuApplication.getContext(), onSDCard ? DB_PATH_FULL_SDCARD : SudokuDatabase.DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase ret = helper.getReadableDatabase();
        this.helper = helper;
        Logger.d(loggerTag, "getReadableDatabase(" + onSDCard + "): " + ret.getPath());
        return ret;
    }

    /**
     * Same fallback and preference rewrite as getReadableDatabase, but opens the database for
     * writing.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        boolean isOnSDCard = Preferences.getBoolean(Setting.DB_IS_ON_SDCARD);

        SQLiteDatabase ret;
        try {
            ret = getWritableDatabase(isOnSDCard);
        }
        catch (Exception e) {
            Logger.e(loggerTag, "getWritableDatabase(" + isOnSDCard + ") failed", e);
            try {
                ret = getWritableDatabase(false);
                Preferences.putBoolean(Setting.DB_IS_ON_SDCARD, false, false);
                Preferences.putBoolean(Setting.DB_WORKS_ON_SDCARD, false, true);
            }
            catch (Exception e2) {
                Logger.e(loggerTag, "getWritableDatabase(false) failed", e2);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Same helper reuse and caching rule as the read-only variant; helper.getWritableDatabase can
     * create or open the file.
     */
    private synchronized SQLiteDatabase getWritableDatabase(boolean onSDCard) throws SQLiteException {
        SQLiteOpenHelper helper = this.helper != null ? this.helper :
                new MySQLiteOpenHelper(SudokuApplication.getContext(), onSDCard ? DB_PATH_FULL_SDCARD : SudokuDatabase.DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase ret = helper.getWritableDatabase();
        this.helper = helper;
        Logger.d(loggerTag, "getWritableDatabase(" + onSDCard + "): " + ret.getPath());
        return ret;
    }

    /**
     * Dropping the helper after closing it lets the next open target a different file;
     * copyDB2SDCard relies on this before it copies the phone database.
     */
    public synchronized void close() {
        try {
            if (helper != null) {
                helper.close();
            }
        }
        catch (Exception e) {
            // ignore exception on close()
        }
        helper = null;
    }

    /**
     * Step 1 copies the asset to the location that preferences mark as working (SD card or phone)
     * and verifies the copy by querying it. If that fails without an interrupt, step 2 copies to
     * the phone with no content check and turns both SD flags off. The step number goes into the
     * exception message. Example: SD works, the copy finishes but checkDB fails, so the phone copy
     * is made and isOnSDCard ends false. An interrupt makes the result false.
     */
    public boolean initDB(ProgressDialog progressDialog, int nrOfSudokus) throws DBInitException {
        Logger.d(loggerTag, "initDB() called");

        // Set before any work so interrupt() is honoured during the copies; it is cleared again on
        // both the normal path and the exception path.
        isInitializing = true;
        isInterrupted = false;

        this.progressDialog = progressDialog;

        String dbpath;
        String fullDBPath;
        boolean isOnSDCard = Preferences.getBoolean(Setting.DB_IS_ON_SDCARD);
        boolean worksOnSDCard = Preferences.getBoolean(Setting.DB_WORKS_ON_SDCARD);
        boolean success;

        int step = 0;
        try {
            if (worksOnSDCard) {
                dbpath = DB_PATH_SDCARD;
                fullDBPath = DB_PATH_FULL_SDCARD;
            } else {
                dbpath = DB_PATH_PHONE;
                fullDBPath = DB_PATH_FULL_PHONE;
            }
            // Progress restarts at zero for each copy attempt, because copyFile only ever adds to
            // it.
            progressStatus = 0;
            step = 1;
            // Order matters here: checkDB runs only after a complete copy, and the interrupt test
            // comes last, so a cancel during the check still counts as a failure.
            if (copyDBfromAssets(nrOfSudokus, dbpath, fullDBPath) && checkDB(worksOnSDCard, true) && !isInterrupted) {
                isOnSDCard = worksOnSDCard;
                success = true;
            } else if (!isInterrupted) {
                dbpath = DB_PATH_PHONE;
                fullDBPath = DB_PATH_FULL_PHONE;
                progressStatus = 0;
                step = 2;
                if (copyDBfromAssets(nrOfSudokus, dbpath, fullDBPath) && !isInterrupted) {
                    success = true;
                } else {
                    success = false;
                }
                isOnSDCard = false;
                worksOnSDCard = false;
            } else {
                success = false;
            }
        }
        catch (Exception e) {
            isInitializing = false;
            throw new DBInitException(SudokuApplication.getContext().getString(R.string.dbinit_exception_initdb, step), e);
        }

        // Written even on failure so the initialised flag stays accurate; only the last put of the
        // group passes true.
        Preferences.putBoolean(Setting.DB_HAS_BEEN_INITIALIZED, success, false);
        if (success) {
            Preferences.putInt(Setting.DB_VERSION, DATABASE_VERSION, false);
        }
        Preferences.putBoolean(Setting.DB_IS_ON_SDCARD, isOnSDCard, false);
        Preferences.putBoolean(Setting.DB_WORKS_ON_SDCARD, worksOnSDCard, true);

        // Dropping the dialog reference makes any later progress post a no-op.
        this.progressDialog = null;

        isInitializing = false;

        return success;
    }

    /**
     * Streams the first zip entry straight into the target file, creating its folder and the file
     * when missing. Any exception, including one while closing, yields false and is not
     * propagated. Both the entry size and the sudoku count are split into 20 parts, so each
     * twentieth of the bytes adds nrOfSudokus/20 to progressStatus. Example: a 2,000,000-byte
     * entry and 10,000 sudokus give incBytes 100,000 and incProgress 500.
     */
    private boolean copyDBfromAssets(int nrOfSudokus, String dbpath, String fullDBPath) {
        int incBytes;
        int incProgress;
        boolean opCompleted;

        Logger.d(loggerTag, "copyDBfromAssets() to " + fullDBPath);

        InputStream input = null;
        ZipInputStream zipInput = null;
        FileOutputStream output = null;
        try {
            input = SudokuApplication.getContext().getAssets().open(DB_LOCATION_ASSETS);
            zipInput = new ZipInputStream(input);
            // An archive with no entry makes getNextEntry return null; the resulting exception is
            // caught below and the copy reports false. getSize() is -1 when the header holds no
            // size, which copyFile clamps.
            long dbSize = zipInput.getNextEntry().getSize();

            incBytes = (int)dbSize / 20;
            incProgress = nrOfSudokus/20;

            File fDir = new File(dbpath);
            //noinspection ResultOfMethodCallIgnored
            fDir.mkdirs(); // create the folder if it does not exist
            File fdb = new File(fullDBPath);
            //noinspection ResultOfMethodCallIgnored
            fdb.createNewFile();  // create the file if it does not exist
            output = new FileOutputStream(fdb);

            // A copy that reaches the end of the stream still fails if interrupt() was called
            // meanwhile.
            if (copyFile(zipInput, output, incBytes, incProgress)) {
                opCompleted = !isInterrupted;
            } else {
                opCompleted = false;
            }
        }
        catch (Exception e) {
            opCompleted = false;
        }
        finally {
            // Any exception while closing the streams also turns the result into false.
            try {
                if (zipInput != null) {
                    zipInput.close();
                }
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception e) {
                opCompleted = false;
            }
        }
        return opCompleted;
    }

    /**
     * Builds an empty database at the preference-selected location through the helper's onCreate.
     * The check that follows skips the content queries and returns true, so the outcome reduces to
     * whether interrupt() was called.
     */
    public boolean createDB() throws DBInitException {
        Logger.d(loggerTag, "createDB() called");

        isInitializing = true;
        isInterrupted = false;

        boolean opCompleted;
        try {
            getReadableDatabase(); // creates the DB using the onCreate(SQLiteDatabase db) method
            opCompleted = checkDB(false, false) && !isInterrupted;
        }
        catch (Exception e) {
            isInitializing = false;
            // Step 0 in the message sets this path apart from initDB's steps 1 and 2.
            throw new DBInitException(SudokuApplication.getContext().getString(R.string.dbinit_exception_initdb, 0), e);
        }

        Preferences.putBoolean(Setting.DB_HAS_BEEN_INITIALIZED, opCompleted, true);
        if (opCompleted) {
            Preferences.putInt(Setting.DB_VERSION, DATABASE_VERSION, true);
        }

        isInitializing = false;

        return opCompleted;
    }

    /**
     * Each step runs when the current version matches its start, and oldVersion then advances, so
     * steps chain: from 1 with newVersion 5 it runs V1 to V2, 2 to 4, then 4 to 5. All steps share
     * one transaction; the stored version is written and the transaction marked successful only
     * without an interrupt, otherwise endTransaction rolls it back. The database is closed in
     * finally, so later callers open it again.
     */
    public boolean migrateDB(int oldVersion, int newVersion) throws DBInitException {
        Logger.d(loggerTag, "migrateDB() called: " + oldVersion + " to " + newVersion);

        isMigrating = true;
        isInterrupted = false;

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            // Uses the public opener, so an SD failure falls back to internal storage; a null
            // result throws at beginTransaction and is wrapped below as a DBInitException.
            db = getWritableDatabase();
            db.beginTransaction();

            if (oldVersion <= 1 && newVersion > 1) {
                Logger.d(loggerTag, "Upgrading database from version " + oldVersion + " to 2.");
                migrateV1toV2(db, oldVersion, newVersion);
                oldVersion = 2;
            }

            // Versions 2 and 3 share one step, which edits only particular puzzle rows.
            if ((oldVersion == 2 || oldVersion == 3) && newVersion > 3) {
                Logger.d(loggerTag, "Upgrading database from version " + oldVersion + " to 4.");
                migrateToV4(db, oldVersion, newVersion);
                oldVersion = 4;
            }

            if (oldVersion == 4 && newVersion > 4) {
                Logger.d(loggerTag, "Upgrading database from version " + oldVersion + " to 5.");
                migrateV4toV5(db, oldVersion, newVersion);
            }

            if (!isInterrupted) {
                Preferences.putInt(Setting.DB_VERSION, newVersion, true);
                db.setTransactionSuccessful();
                success = true;
                Logger.d(loggerTag, "migrateDB() succeeded");
            } else {
                Logger.d(loggerTag, "migrateDB() failed");
            }
        }
        catch (DBInitException dbe) {
            isMigrating = false;
            throw dbe;
        }
        catch (Exception e) {
            isMigrating = false;
            throw new DBInitException(SudokuApplication.getContext().getString(R.string.dbmigrate_exception_general), e);
        }
        finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        isMigrating = false;

        return success;
    }

    /**
     * Moves the database from internal storage to the SD card only when it is internal now and the
     * SD card is marked as working. The helper is closed first so the file is not open during the
     * copy, the copy is checked through a new SD-bound helper, and only then is the phone file
     * deleted. On failure the phone copy stays and both SD flags become false, so no further move
     * is attempted until DB_WORKS_ON_SDCARD is set again.
     */
    public void copyDB2SDCard() {
        boolean isOnSDCard = Preferences.getBoolean(Setting.DB_IS_ON_SDCARD);
        boolean worksOnSDCard = Preferences.getBoolean(Setting.DB_WORKS_ON_SDCARD);
        if (!isOnSDCard && worksOnSDCard) {
            Logger.d(loggerTag, "copyDB2SDCard() called");

            isMigrating = true;
            isInterrupted = false;

            boolean success = false;
            try {
                close(); // need to close the DB that's on the phone
                // nrOfSudokus 0 gives incProgress 0, so this copy adds nothing to progressStatus.
                // close() has just cleared the cache, so checkDB(true, true) builds a helper for
                // the SD path, and that helper stays cached for later opens.
                success = copyDB2SDCard(DB_PATH_FULL_PHONE, DB_PATH_SDCARD, DB_PATH_FULL_SDCARD, 0) && checkDB(true, true) && !isInterrupted;
                if (success) {
                    // delete DB on phone
                    //noinspection ResultOfMethodCallIgnored
                    new File(DB_PATH_FULL_PHONE).delete();
                }
            }
            catch (Exception e) {/*ignore*/}

            Logger.d(loggerTag, "copyDB2SDCard() " + (success ? "succeeded" : "failed"));

            Preferences.putBoolean(Setting.DB_IS_ON_SDCARD, success, false);
            Preferences.putBoolean(Setting.DB_WORKS_ON_SDCARD, success, true);

            isMigrating = false;
        }
    }

    /**
     * Same copy-and-sync scheme as copyDBfromAssets, but from a plain file whose length gives the
     * progress step; copy errors are logged and return false, while close errors are ignored.
     */
    private boolean copyDB2SDCard(String fromPath, String dbpath, String fullDBPath, int nrOfSudokus) {
        int incBytes;
        int incProgress;
        boolean opCompleted;

        Logger.d(loggerTag, "copyDB2SDCard() from " + fromPath + " to " + fullDBPath);

        InputStream input = null;
        FileOutputStream output = null;
        try {
            File fin = new File(fromPath);
            input = new FileInputStream(fin);
            long dbSize = fin.length();

            incBytes = (int)dbSize / 20;
            incProgress = nrOfSudokus/20;

            File fDir = new File(dbpath);
            //noinspection ResultOfMethodCallIgnored
            fDir.mkdirs(); // create the folder if it does not exist
            File fdb = new File(fullDBPath);
            //noinspection ResultOfMethodCallIgnored
            fdb.createNewFile();  // create the file if it does not exist
            output = new FileOutputStream(fdb);

            if (copyFile(input, output, incBytes, incProgress)) {
                opCompleted = !isInterrupted;
            } else {
                opCompleted = false;
            }
        }
        catch (Exception e) {
            Logger.e(loggerTag, "copyDB2SDCard() failed: " + e.getMessage(), e);
            opCompleted = false;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception e) {/*ignore*/}
        }

        Logger.d(loggerTag, "copyDB2SDCard() terminated with status opCompleted=" + opCompleted);

        return opCompleted;
    }

    /**
     * Creates the full current schema at once, folder counters included. onUpgrade is empty
     * because version changes are handled by migrateDB, which writes the version it reaches to
     * preferences.
     */
    private class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(loggerTag, "MySQLiteOpenHelper.onCreate(): sudokugrabnplay V" + DATABASE_VERSION);

            // The three counter columns match what migrateV4toV5 adds to older databases, so both
            // paths end with the same folder layout.
            String cmd = "CREATE TABLE folder (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "created INTEGER," +
                    "capture_folder INTEGER default 0," +
                    "difficulty TEXT," +
                    "count_not_played INTEGER default 0," +
                    "count_playing INTEGER default 0," +
                    "count_solved INTEGER default 0);";
            db.execSQL(cmd);

            cmd = "CREATE TABLE sudoku (" +
                    "_id INTEGER PRIMARY KEY," +
                    "folder_id INTEGER," +
                    "state TEXT," +
                    "difficulty TEXT," +
                    "created INTEGER," +
                    "time_played INTEGER," +
                    "last_played INTEGER," +
                    "data BLOB," +
                    "puzzle_note Text);";
            db.execSQL(cmd);

            // An index failure is only logged; the tables stay usable without the index.
            try {
                cmd = "create index sudoku_idx1 on sudoku (folder_id);";
                db.execSQL(cmd);
            }
            catch (SQLException e) {
                Logger.e(loggerTag, e.getMessage(), e);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Logger.d(loggerTag, "MySQLiteOpenHelper.onOpen): sudokugrabnplay V" + DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // no upgrades here, they are done by migrateDB()
        }
    }

    /**
     * Rewrites the data blob of every sudoku row: the Builder parses the bytes in the oldVersion
     * format, and getSerializedGrid writes them back in the current one. A single ContentValues is
     * reused because only data changes. The loop counts rows after moveToFirst instead of testing
     * moveToNext, so an empty table runs no iterations. Any failure is wrapped with versions 1 and
     * 2 in the message.
     */
    private void migrateV1toV2(SQLiteDatabase db, int oldVersion, int newVersion) throws DBInitException {
        Cursor c = null;
        ContentValues values = new ContentValues();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("sudoku");

            c = qb.query(db, null, null, null, null, null, "_id ASC");
            c.moveToFirst();
            int nrOfRows = c.getCount();

            // re-serialize the data of every Sudoku in the current format
            for (int i = 1; i <= nrOfRows; i++) {
                long sudokuID = c.getLong(c.getColumnIndexOrThrow("_id"));
                byte[] data = c.getBlob(c.getColumnIndex("data"));

                // The calls of the Builder will update the data format
                Sudoku sudoku = new Sudoku.Builder().serializedData(data, oldVersion).build();

                values.put("data", sudoku.getSerializedGrid());
                db.update("sudoku", values, "_id=" + sudokuID, null);
                c.moveToNext();
            }
        }
        catch (Exception e) {
            throw new DBInitException(SudokuApplication.getContext().getString(R.string.dbmigrate_exception_specific, 1, 2), e);
        }
        finally {
            try {
                c.close();
            }
            catch (Exception e) {/*ignore*/}
        }
    }

    /**
     * Callback that edits a loaded Sudoku in memory; migrateSudoku then saves the changed object.
     */
    private interface MigrationHandler {
        void onMigrate(Sudoku sudoku);
    }

    /**
     * Corrects particular rows by id: rows 28 and 65 each get one given through setCell, and row
     * 366 gets a new set of givens and is reset. An id that is not in the table is skipped,
     * because migrateSudoku does nothing for it.
     */
    private void migrateToV4(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrateSudoku(db, 28L, new MigrationHandler() {
            @Override public void onMigrate(Sudoku sudoku) { setCell(sudoku, 0, 8, 5); } });
        migrateSudoku(db, 65L, new MigrationHandler() {
            @Override public void onMigrate(Sudoku sudoku) { setCell(sudoku, 8, 8, 1); } });

        // replace the givens of Sudoku 366 and reset it
        migrateSudoku(db, 366L, new MigrationHandler() {
            @Override public void onMigrate(Sudoku sudoku) {
                SudokuGrid grid = sudoku.getGrid();
                SudokuGrid newGrid = new SudokuGrid(new int[][] {
                        { 9, 4, 5  ,  0, 0, 0  ,  0, 7, 0 },
                        { 0, 0, 6  ,  0, 0, 9  ,  1, 8, 4 },
                        { 8, 2, 0  ,  3, 0, 0  ,  0, 0, 9 },

                        { 0, 0, 0  ,  0, 0, 0  ,  0, 0, 7 },
                        { 4, 1, 0  ,  7, 6, 2  ,  0, 3, 8 },
                        { 2, 0, 0  ,  0, 0, 0  ,  0, 0, 0 },

                        { 7, 0, 0  ,  0, 0, 4  ,  0, 9, 1 },
                        { 6, 9, 2  ,  1, 0, 0  ,  7, 0, 0 },
                        { 0, 3, 0  ,  0, 0, 0  ,  8, 6, 2 }
                });
                grid.copyBack(newGrid, true);
                grid.clearSolution();
                sudoku.reset();
            } });
    }

    /**
     * Returns true when the row does not exist, so only an update that does not change exactly one
     * row reports false.
     */
    private boolean migrateSudoku(SQLiteDatabase db, long sudokuID, MigrationHandler migrationHandler) {
        boolean updateSuccessful = true;
        Sudoku sudoku = getSudoku(db, sudokuID);
        if (sudoku != null) {
            migrationHandler.onMigrate(sudoku);
            updateSuccessful = updateSudoku(db, sudoku);
        }
        return updateSuccessful;
    }

    /**
     * The solution is cleared in both cases. An unsolved puzzle always has the cell turned into a
     * given with the value; a solved one only when its cell already holds that value, so a solved
     * puzzle keeps the value its cell had. Example: setCell(sudoku, 0, 8, 5) on a SOLVED puzzle
     * whose cell holds 3 changes nothing in that cell.
     */
    private void setCell(Sudoku sudoku, int x, int y, int value) {
        SudokuGrid grid = sudoku.getGrid();
        Cell cell = grid.getCell(x, y);
        grid.clearSolution();
        if (sudoku.getState() != Sudoku.State.SOLVED) {
            cell.setValue(value, Cell.Type.GIVEN);
        } else if (cell.getValue() == value) {
            cell.setValue(value, Cell.Type.GIVEN);
        }
    }

    /**
     * Reads one row by id and rebuilds the Sudoku. The blob is parsed as DATABASE_VERSION, so this
     * is only correct once the data format is current, which migrateDB ensures by running V1 to V2
     * first. State and difficulty strings must match enum names, or valueOf throws. Returns null
     * when no row matches.
     */
    private Sudoku getSudoku(SQLiteDatabase db, long sudokuID) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("sudoku");
        qb.appendWhere("_id=" + sudokuID);

        Cursor c = null;
        Sudoku ret = null;
        try {
            c = qb.query(db, null, null,
                    null, null, null, null);

            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                long created = c.getLong(c.getColumnIndex("created"));
                byte[] data = c.getBlob(c.getColumnIndex("data"));
                long lastPlayed = c.getLong(c.getColumnIndex("last_played"));
                Sudoku.State state = Sudoku.State.valueOf(c.getString(c.getColumnIndex("state")));
                Sudoku.Difficulty difficulty = Sudoku.Difficulty.valueOf(c.getString(c.getColumnIndex("difficulty")));
                long timePlayed = c.getLong(c.getColumnIndex("time_played"));
                String note = c.getString(c.getColumnIndex("puzzle_note"));

                ret = new Sudoku.Builder()
                        .id(id)
                        .state(state)
                        .difficulty(difficulty)
                        .created(created)
                        .lastPlayed(lastPlayed)
                        .timePlayed(timePlayed)
                        .note(note)
                        .serializedData(data, DATABASE_VERSION)
                        .build();
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

	/**
	 * Writes back the fields that getSudoku reads, except id and created; success means exactly
	 * one row was changed.
	 */
	private boolean updateSudoku(SQLiteDatabase db, Sudoku sudoku) {
		ContentValues values = new ContentValues();
		values.put("data", sudoku.getSerializedGrid());
		values.put("last_played", sudoku.getLastPlayed());
		values.put("state", sudoku.getState().name());
		values.put("difficulty", sudoku.getDifficulty().name());
		values.put("time_played", sudoku.getTimePlayed());
        values.put("puzzle_note", sudoku.getNote());

		//noinspection UnnecessaryLocalVariable
		boolean success = db.update("sudoku", values, "_id=" + sudoku.getID(), null) == 1;
		return success;
	}

    /**
     * Adds the three folder counters, fills them from a grouped join, then reassigns difficulty by
     * id range. Its own transaction nests inside migrateDB's; on SQLException it ends without
     * setTransactionSuccessful, which makes the outer transaction roll back as well. Only
     * SQLException is wrapped here; other exceptions propagate unchanged.
     */
    private void migrateV4toV5(SQLiteDatabase db, int oldVersion, int newVersion) throws DBInitException {
        db.beginTransaction();
        Cursor c = null;
        try {
            String q;

            // FOLDER UPDATE: add counters for number of not_played, playing and solved Sudokus per folder
            // the counters are default 0, we need to update them
            q = "alter table folder add count_not_played INTEGER default 0";
            db.execSQL(q);

            q = "alter table folder add count_playing INTEGER default 0";
            db.execSQL(q);

            q = "alter table folder add count_solved INTEGER default 0";
            db.execSQL(q);

            // update the counts of each Folder (of each state)
            q = "select folder._id as _id, " +
                            "sudoku.state as state, " +
                            "count(state) as count " +
                    "from folder " +
                    "left join sudoku " +
                    "on folder._id = sudoku.folder_id " +
                    "group by folder._id, state";
            c = db.rawQuery(q, null);

            int countNotPlayed = 0;
            int countPlaying = 0;
            int countSolved = 0;
            long currentFolder = -1;
            // Counts add up while _id stays the same and are flushed to the previous folder when
            // _id changes, so rows of one folder are expected to arrive together. Example: rows
            // (1, NOT_PLAYED, 3), (1, SOLVED, 2), (2, null, 0) write 3, 0, 2 to folder 1 when
            // folder 2's row arrives.
            while (c.moveToNext()) {
                long lastFolder = currentFolder;
                currentFolder = c.getLong(c.getColumnIndex("_id"));
                if (currentFolder != lastFolder && lastFolder != -1) {
                    updateFolder(db, lastFolder, countNotPlayed, countPlaying, countSolved);
                    countNotPlayed = countPlaying = countSolved = 0;
                }

                int count = c.getInt(c.getColumnIndex("count"));
                if (count > 0) {
                    Sudoku.State state = Sudoku.State.valueOf(c.getString(c.getColumnIndex("state")));
                    switch (state) {
                        case NOT_PLAYED: countNotPlayed += count; break;
                        case PLAYING: countPlaying += count; break;
                        case SOLVED: countSolved += count; break;
                        default: break;
                    }
                }
            }
            // The last folder is never flushed inside the loop, so it is written here; -1 means
            // the query returned no rows.
            if (currentFolder != -1) {
                updateFolder(db, currentFolder, countNotPlayed, countPlaying, countSolved);
            }

            // SUDOKU UPDATE: reassign the difficulty levels by id range
            updateDifficulty(db, 1L, 100L, Sudoku.Difficulty.EASY);
            updateDifficulty(db, 101L, 200L, Sudoku.Difficulty.MODERATE);
            updateDifficulty(db, 201L, 300L, Sudoku.Difficulty.HARD);
            updateDifficulty(db, 301L, 400L, Sudoku.Difficulty.FIENDISH);

            updateDifficulty(db, 401L, 2800L, Sudoku.Difficulty.EASY);
            updateDifficulty(db, 2801L, 5200L, Sudoku.Difficulty.MODERATE);
            updateDifficulty(db, 5201L, 7600L, Sudoku.Difficulty.HARD);
            updateDifficulty(db, 7601L, 10000L, Sudoku.Difficulty.FIENDISH);

            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new DBInitException(SudokuApplication.getContext().getString(R.string.dbmigrate_exception_specific, oldVersion, newVersion), e);
        }
        finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Both bounds are inclusive, and the enum name is written into the SQL as a quoted literal.
     */
    private void updateDifficulty(SQLiteDatabase db, long startID, long endID, Sudoku.Difficulty level) {
        String q = "update sudoku " +
                   "set difficulty=\"" + level.name() + "\" " +
                   "where _id>=" + startID + " and _id<=" + endID;
        db.execSQL(q);
    }

    private void updateFolder(SQLiteDatabase db, long id, int countNotPlayed, int countPlaying, int countSolved) {
        String q = "update folder " +
                   "set count_not_played=" + countNotPlayed + ", " +
                            "count_playing=" + countPlaying + ", " +
                            "count_solved=" + countSolved + " " +
                   "where _id=" + id;
        db.execSQL(q);
    }

    /**
     * The public check always uses the preference-selected location, with the same fallback as
     * getReadableDatabase.
     */
    public boolean checkDB(boolean checkContent) {
        Logger.d(loggerTag, "checkDB() called");
        return checkDB(false, checkContent);
    }

    /**
     * With checkContent it opens the database and runs two probe queries, which fail if the tables
     * or queried columns are missing; empty results still count as success. Reading _id and state
     * from the first not-played row forces the column lookups. A null database makes the first
     * query throw, so the check returns false. The opened database is closed in finally, but the
     * helper stays cached. Without checkContent it returns true and never opens the database.
     */
    private boolean checkDB(boolean forceUseDBOnSDCard, boolean checkContent) {
        Logger.d(loggerTag, "checkDB(" + forceUseDBOnSDCard + ") called");
        boolean success;
        if (checkContent) {
            String q1 = "select * from folder where count_not_played>0 limit 1";
            String q2 = "select * from sudoku where state=\"" + Sudoku.State.NOT_PLAYED.name() + "\" limit 1";

            SQLiteDatabase db = null;
            Cursor c1 = null;
            Cursor c2 = null;
            try {
                // Forcing the SD card uses the private opener, so there is no fallback to internal
                // storage here.
                db = forceUseDBOnSDCard ? getReadableDatabase(true) : getReadableDatabase();
                c1 = db.rawQuery(q1, null);
                c2 = db.rawQuery(q2, null);

                if (c2.moveToFirst()) {
                    c2.getLong(c2.getColumnIndex("_id"));
                    c2.getString(c2.getColumnIndex("state"));
                }

                success = true;
            }
            catch (Exception e) {
                Logger.e(loggerTag, "Error in checkDB()", e);
                success = false;
            }
            finally {
                try {
                    if (c1 != null) {
                        c1.close();
                    }
                    if (c2 != null) {
                        c2.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }
                catch (Exception e) {/*ignore*/}
            }
        }
        else {
            success = true;
        }
        return success;
    }

    /**
     * Copies in 4 KB chunks until the end of the stream or an interrupt. Progress counts whole
     * incBytes units and carries leftover bytes to the next chunk. Example: incBytes 10,000 and
     * three 4096-byte chunks give 12,288 bytes, so inc is 1, incProgress is added once and 2,288
     * bytes carry over. It ends by flushing and forcing the data to disk, and its return value
     * reflects only that sync.
     */
    private boolean copyFile(InputStream in, FileOutputStream out, int incBytes, int incProgress) throws IOException {
        byte[] buffer = new byte[4096];
        incBytes = Math.max(incBytes, 1); // an entry of unknown size (-1) or under 20 bytes gives 0
        int sumBytesRead = 0;
        int inc;
        int bytesRead;
        // The interrupt test comes after the read, so one more chunk may be read but is not
        // written.
        while ((bytesRead = in.read(buffer)) > 0 && !isInterrupted) {
            out.write(buffer, 0, bytesRead);

            sumBytesRead += bytesRead;
            inc = sumBytesRead / incBytes;
            if (inc > 0) {
                progressStatus += (inc * incProgress);
                // Each post makes progressUpdater read progressStatus when the handler runs it,
                // which may already include later increments.
                handler.post(progressUpdater);
                sumBytesRead = sumBytesRead - inc * incBytes;
            }
        }
        out.flush();
        return sync(out);
    }

    /**
     * The fsync makes the bytes durable before the copy is checked or the source file deleted; a
     * sync failure counts as a failed copy. A null stream returns true.
     */
    private boolean sync(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.getFD().sync();
            }
            catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Has effect only while isInitializing is true, i.e. during initDB or createDB; each of those,
     * and each migration method, clears the flag when it starts.
     */
    public synchronized void interrupt() {
        if (isInitializing){
            isInterrupted = true;
        }
    }

    /**
     * Lets callers poll whether initDB or createDB is running.
     */
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    public synchronized boolean isInitializing(){
        if (this.isInitializing){
            return true;
        }
        return false;
    }

    /**
     * True while migrateDB or the public copyDB2SDCard runs its work.
     */
    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    public synchronized boolean isMigrating(){
        if (this.isMigrating){
            return true;
        }
        return false;
    }

}
