/*
 * Stores puzzles and the folders that hold them in an SQLite database opened through
 * SudokuDatabaseHelper, and hands out Cursors, FolderInfo and Sudoku objects built from the rows.
 * Each folder row keeps per-state counters (count_not_played, count_playing, count_solved).
 * insertSudoku, updateSudoku, moveSudoku and deleteSudoku adjust those counters in the same
 * transaction as the puzzle change, and getFolderList uses them to hide empty folders. Read
 * helpers such as getSudoku and getFolderInfo are also called from inside the write methods'
 * transactions, and updateFolder opens a nested transaction there. On Android a nested transaction
 * that is not marked successful makes the outer one roll back when it ends.
 */
package com.onegravity.sudoku.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.SudokuFilter;

/**
 * Sudoku Database
 * 
 * Access to the Sudoku database structure.
 */
public final class SudokuDatabase {
	
	public static final String DATABASE_NAME = "sudokugrabnplay";

	public static final String SUDOKU_TABLE_NAME = "sudoku";
	public static final String FOLDER_TABLE_NAME = "folder";

	// log tag for android filter
	private String loggerTag;
	
	/**
	 * Created once in the constructor and shared by every method. The database is opened lazily
	 * through getReadableDatabase or getWritableDatabase on each call.
	 */
	private SudokuDatabaseHelper dbHelper;

	public SudokuDatabase() {
	    loggerTag = getClass().getSimpleName();
		// new Handler() binds to the Looper of the calling thread, so the constructor must run on
		// a thread that has a Looper, or it throws.
		dbHelper = new SudokuDatabaseHelper(new Handler());
	}

	public SudokuDatabaseHelper getDatabaseHelper() {
		return dbHelper;
	}

	/** Get a list of the stored puzzle folders (optionally without the empty ones). */
	public Cursor getFolderList(boolean showEmptyFolders, SudokuFilter sudokuFilter) {
		// The returned Cursor is left open and the caller must close it. When showEmptyFolders is
		// true, or the filter yields no clause, there is no WHERE and every folder is returned,
		// oldest created first.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FOLDER_TABLE_NAME);
		
		String where = null;
		if (!showEmptyFolders) {
			where = getFolderFilter(sudokuFilter);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return qb.query(db, null, where, null, null, null, "created ASC");
	}
	
	/**
	 * Builds an OR of counter tests, one per state in the filter. For example, a filter with
	 * NOT_PLAYED and SOLVED gives "count_not_played>0 OR count_solved>0". A null filter gives
	 * null, meaning no restriction, while an empty filter gives "_id=-1", which matches only a row
	 * whose id is -1.
	 */
	private String getFolderFilter(SudokuFilter sudokuFilter) {
		StringBuffer result = new StringBuffer();
		if (sudokuFilter != null) {
			if (sudokuFilter.isEmpty()) {
				result.append("_id=-1");
			} else {
				boolean orNeeded = false;
				if (sudokuFilter.containsValue(Sudoku.State.NOT_PLAYED)) {
					result.append("count_not_played>0");
					orNeeded = true;
				}
				if (sudokuFilter.containsValue(Sudoku.State.PLAYING)) {
					result.append((orNeeded ? " OR " : "") + "count_playing" + ">0");
					orNeeded = true;
				}
				if (sudokuFilter.containsValue(Sudoku.State.SOLVED)) {
					result.append((orNeeded ? " OR " : "") + "count_solved" + ">0");
				}
			}
		}
		return (result.length() == 0) ? null : result.toString();
	}

	/** 
	 * Get FolderInfo for one particular folder (referenced by its Id). 
	 */
	public FolderInfo getFolderInfo(long folderID) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FOLDER_TABLE_NAME);
		// folderID is a long, so concatenating it can only put a number into the clause.
		qb.appendWhere("_id=" + folderID);
		return getFolderInfo(qb);
	}
	
	/** 
	 * Get FolderInfo for one particular folder (referenced by its name). 
	 */
	public FolderInfo getFolderInfo(String folderName) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FOLDER_TABLE_NAME);
		qb.appendWhere("name=");
		// appendWhereEscapeString quotes and escapes the name. A null name becomes the text "null"
		// through String.valueOf.
		qb.appendWhereEscapeString(String.valueOf(folderName));
		return getFolderInfo(qb);
	}

	/** 
	 * Get FolderInfo for the capture folder.
	 */
	public FolderInfo getCaptureFolder() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FOLDER_TABLE_NAME);
		// insertFolder stores this flag as 1 or 0. If several rows carry 1, getFolderInfo returns
		// whichever comes first.
		qb.appendWhere("capture_folder=1");
		return getFolderInfo(qb);
	}

	/**
	 * Get FolderInfo for one particular folder (referenced by a sudoku ID) 
	 */
	private FolderInfo getFolderInfoFromSudokuID(long sudokuID) {
		Cursor cursor = null;
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SUDOKU_TABLE_NAME);
		qb.appendWhere("_id=" + sudokuID);
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = qb.query(db, null, null, null, null, null, null);
			
			if (!cursor.moveToFirst()) {
				return null;
			}

			long folderID = cursor.getLong(cursor.getColumnIndex("folder_id"));
			return getFolderInfo(folderID);
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}

	/**
	 * Reads only the first row the builder matches. Difficulty.valueOf throws on a stored name
	 * that is not a constant, and like any other exception this is logged and turned into null.
	 */
	private FolderInfo getFolderInfo(SQLiteQueryBuilder qb) {
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = qb.query(db, null, null, null, null, null, null);
	
			if (!cursor.moveToFirst()) {
				return null;
			}
	
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			boolean isCaptureFolder = cursor.getLong(cursor.getColumnIndex("capture_folder")) == 1L;
			String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
			Sudoku.Difficulty level = Sudoku.Difficulty.valueOf(difficulty);
			int countNotPlayed = cursor.getInt(cursor.getColumnIndex("count_not_played"));
			int countPlaying = cursor.getInt(cursor.getColumnIndex("count_playing"));
			int countSolved = cursor.getInt(cursor.getColumnIndex("count_solved"));
	
			return new FolderInfo(id, name, isCaptureFolder, level, countNotPlayed, countPlaying, countSolved);
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/** Insert a new puzzle folder. */
	public FolderInfo insertFolder(String name, Long created, boolean captureFolder, Sudoku.Difficulty level) {
		ContentValues values = new ContentValues();
		values.put("created", created);
		values.put("name", name);
		values.put("capture_folder", captureFolder ? 1 : 0);
		values.put("difficulty", level.name());
		values.put("count_not_played", 0);
		values.put("count_playing", 0);
		values.put("count_solved", 0);

		FolderInfo result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return null;
		}
		
		db.beginTransaction();
		try {
			// SQLiteDatabase.insert returns -1 on failure, so only a non-negative row id commits
			// the transaction and produces a FolderInfo.
			long folderID = db.insert(FOLDER_TABLE_NAME, "_id", values);
			boolean success = folderID >= 0;
			if (success) {
				db.setTransactionSuccessful();
				result = new FolderInfo(folderID, name, captureFolder, level, 0, 0, 0);
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/** Rename a puzzle folder. */
	public boolean updateFolderName(long folderID, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);

		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			int nr = db.update(FOLDER_TABLE_NAME, values, "_id=" + folderID, null);
			boolean success = nr == 1;
			if (success) {
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}

	/** Update a puzzle folder. */
	private boolean updateFolder(FolderInfo folderInfo) {
		ContentValues values = new ContentValues();
		values.put("name", folderInfo.getName());
		values.put("capture_folder", folderInfo.isCaptureFolder() ? 1 : 0);
		values.put("difficulty", folderInfo.getDifficulty().name());
		values.put("count_not_played", folderInfo.getCount(Sudoku.State.NOT_PLAYED));
		values.put("count_playing", folderInfo.getCount(Sudoku.State.PLAYING));
		values.put("count_solved", folderInfo.getCount(Sudoku.State.SOLVED));

		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			int nr = db.update(FOLDER_TABLE_NAME, values, "_id=" + folderInfo.getID(), null);
			boolean success = nr == 1;
			if (success) {
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}

	/** Delete a puzzle folder. */
	public boolean deleteFolder(long folderID) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return false;
		}

		db.beginTransaction();
		try {
			// first delete all puzzles in the folder
			db.delete(SUDOKU_TABLE_NAME, "folder_id=" + folderID, null);
			
			// then delete the folder itself
			int nr = db.delete(FOLDER_TABLE_NAME, "_id=" + folderID, null);
			boolean success = nr == 1;
			if (success) {
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/** Get all puzzles of a given folder. */
	public Cursor getSudokuList(long folderID, SudokuFilter sudokuFilter) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SUDOKU_TABLE_NAME);
		qb.appendWhere("folder_id=" + folderID);
		appendWhere4Filter(qb, sudokuFilter);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
	
		return qb.query(db, null, null, null, null, null, "_id ASC");
	} 

	/** Get (load) a particular puzzle (referenced by id). */
	public Sudoku getSudoku(long sudokuID) {
		Sudoku result = null;
		Cursor cursor = null;
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SUDOKU_TABLE_NAME);
		qb.appendWhere("_id=" + sudokuID);
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = qb.query(db, null, null, null, null, null, null);
		
			if (cursor.moveToFirst()) {
				
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				long created = cursor.getLong(cursor.getColumnIndex("created"));
				byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
				long lastPlayed = cursor.getLong(cursor.getColumnIndex("last_played"));
				String stateName = cursor.getString(cursor.getColumnIndex("state"));
				Sudoku.State state = Sudoku.State.valueOf(stateName);
				String difficultyName = cursor.getString(cursor.getColumnIndex("difficulty"));
				Sudoku.Difficulty difficulty = Sudoku.Difficulty.valueOf(difficultyName);
				long timePlayed = cursor.getLong(cursor.getColumnIndex("time_played"));
				String note = cursor.getString(cursor.getColumnIndex("puzzle_note"));
	
				result = new Sudoku.Builder()
							.id(id)
							.state(state)
							.difficulty(difficulty)
							.created(created)
							.lastPlayed(lastPlayed)
							.timePlayed(timePlayed)
							.note(note)
							.serializedData(data, SudokuDatabaseHelper.DATABASE_VERSION)
							.build();
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/** 
	 * Get the next puzzle in line to be played.<br>
	 * <br>
	 * Several candidates in decreasing priority:
	 * <ul>
	 *  <li>the puzzle with the next higher ID for the same difficulty level which is unsolved yet</li>
	 *  <li>the first unsolved puzzle with a higher ID for the same difficulty level</li>
	 *  <li>the first (lowest ID) unsolved puzzle for the same difficulty level</li>
	 * </ul>
	 * @return the next Sudoku ID or -1 if there is no such puzzle
	 */
	public long getNextSudoku(Sudoku sudoku) {
		long sudokuID = sudoku.getID();
		String difficulty = sudoku.getDifficulty().name();
		
		long result = -1;
		
		Sudoku next = getSudoku(sudokuID + 1);
		if (next == null || next.getState() == Sudoku.State.SOLVED || !next.getDifficulty().name().equals(difficulty)) {
			// The filter holds NOT_PLAYED and PLAYING, so appendWhere4Filter adds only the clause
			// that excludes SOLVED.
			SudokuFilter nextSudokuFilter = new SudokuFilter(false);
			nextSudokuFilter.addValue(Sudoku.State.NOT_PLAYED);
			nextSudokuFilter.addValue(Sudoku.State.PLAYING);

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(SUDOKU_TABLE_NAME);
			qb.appendWhere("_id>" + sudokuID);
			qb.appendWhere(" and difficulty=\"" + difficulty + "\"");
			appendWhere4Filter(qb, nextSudokuFilter);
			
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Only _id is fetched, sorted ascending, so the first row is the smallest matching
				// id.
				cursor = qb.query(db, new String[]{"_id"}, null, null, null, null, "_id ASC");
				if (cursor.moveToFirst()) {
					result = cursor.getLong(cursor.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				Logger.e(loggerTag, e.getMessage(), e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			if (result >= 0) {
				return result;
			}

			// nothing found with a higher ID, take the first one of the same level
			qb = new SQLiteQueryBuilder();
			qb.setTables(SUDOKU_TABLE_NAME);
			qb.appendWhere("difficulty=\"" + difficulty + "\"");
			appendWhere4Filter(qb, nextSudokuFilter);
			
			result = -1;
			try {
				cursor = qb.query(db, new String[]{"_id"}, null, null, null, null, "_id ASC");
				if (cursor.moveToFirst()) {
					result = cursor.getLong(cursor.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				Logger.e(loggerTag, e.getMessage(), e);
				result = -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			if (result < 0) {
				result = -1;
			}
		} else { // the next puzzle is unsolved and has the same level
			result = next.getID();
		}
		
		return result;
	}

	/**
	 * Get the first puzzle from the capture folder.
	 */
	public Sudoku getCapturedSudoku() {
		Sudoku result = null;

		Cursor cursor = null;
		try {
			// get capture folder
			FolderInfo captureFolder = getCaptureFolder();
			// ... can be null
			if (captureFolder != null) {
				long folderId = captureFolder.getID();
	
				// get the first (lowest ID) Sudoku in the capture folder
				cursor = getSudokuList(folderId, null);
				if (cursor.moveToFirst()) {
					long sudokuID = cursor.getLong(cursor.getColumnIndex("_id"));
					result = getSudoku(sudokuID);
				}
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Extend the given SQLiteQueryBuilder to filter out all puzzles with an unwanted State
	 */
	private void appendWhere4Filter(SQLiteQueryBuilder qb, SudokuFilter sudokuFilter) {
		StringBuffer where = new StringBuffer();
		if (sudokuFilter != null) {
			if (!sudokuFilter.containsValue(Sudoku.State.SOLVED)) {
				where.append(" and state!=\"" + Sudoku.State.SOLVED + "\"");
			}
			if (!sudokuFilter.containsValue(Sudoku.State.NOT_PLAYED)) { 
				where.append(" and state!=\"" + Sudoku.State.NOT_PLAYED + "\"");
			}
			if (!sudokuFilter.containsValue(Sudoku.State.PLAYING)) {
				where.append(" and state!=\"" + Sudoku.State.PLAYING + "\"");
			}
		}
		
		if (where.length() > 0) {
			qb.appendWhere(where);
		}
	}
	
	/** Insert a new puzzle. The counters of the target folder are updated. */
	public long insertSudoku(long folderID, Sudoku sudoku) {
		long result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return -1;
		}
		
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// created and folder_id are written only here. updateSudoku never changes them, and
			// moveSudoku alone changes folder_id.
			values.put("data", sudoku.getSerializedGrid());
			values.put("created", sudoku.getCreated());
			values.put("last_played", sudoku.getLastPlayed());
			values.put("state", sudoku.getState().name());
			values.put("difficulty", sudoku.getDifficulty().name());
			values.put("time_played", sudoku.getTimePlayed());
			values.put("puzzle_note", sudoku.getNote());
			values.put("folder_id", folderID);
	
			result = db.insert(SUDOKU_TABLE_NAME, "name", values);
			boolean success = result >= 0;
			if (success) {
				FolderInfo folderInfo = getFolderInfo(folderID);
				success = folderInfo != null;
				if (success) {
					folderInfo.incCount(sudoku.getState());
					success = updateFolder(folderInfo);
				}
			}
	
			if (success) {
				db.setTransactionSuccessful();
			} else {
				result = -1;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
			result = -1;
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/** Update a puzzle. */
	public boolean updateSudoku(Sudoku sudoku) {

		// Locks the passed Sudoku, so two updateSudoku calls with the same instance run one after
		// the other and read its fields without interleaving.
		synchronized (sudoku) {
			boolean result = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			if (db == null) {
				return false;
			}
			
			db.beginTransaction();
			try {
				// The stored copy is read before the update because afterwards the row already
				// holds the new state, and the old state is needed to adjust the counters.
				Sudoku storedSudoku = getSudoku(sudoku.getID());
				ContentValues values = new ContentValues();
				values.put("data", sudoku.getSerializedGrid());
				values.put("last_played", sudoku.getLastPlayed());
				values.put("state", sudoku.getState().name());
				values.put("difficulty", sudoku.getDifficulty().name());
				values.put("time_played", sudoku.getTimePlayed());
				values.put("puzzle_note", sudoku.getNote());
		
				int nr = db.update(SUDOKU_TABLE_NAME, values, "_id=" + sudoku.getID(), null);
				boolean success = nr == 1;
				if (success) {
					FolderInfo folderInfo = getFolderInfoFromSudokuID(sudoku.getID());
					if (folderInfo != null) {
						// Counters change only when the state changed. For example, PLAYING to
						// SOLVED lowers count_playing by one and raises count_solved by one. If
						// the state is the same, or the folder is not found, the row update alone
						// is committed.
						if (storedSudoku != null && storedSudoku.getState() != sudoku.getState()) {
							folderInfo.decCount(storedSudoku.getState());
							folderInfo.incCount(sudoku.getState());
							success = updateFolder(folderInfo);
						}
					}
				}
		
				if (success) {
					db.setTransactionSuccessful();
					result = true;
				}
			} catch (Exception e) {
				Logger.e(loggerTag, e.getMessage(), e);
			} finally {
				db.endTransaction();
			}
			
			return result;
		}
		
	}
	
	/** Move a Sudoku from folder to folder. */
	public boolean moveSudoku(long sudokuID, long folderID) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			Sudoku sudoku = getSudoku(sudokuID);
			FolderInfo folderInfoSource = getFolderInfoFromSudokuID(sudokuID);
			FolderInfo folderInfoDest = getFolderInfo(folderID);
			boolean success = sudoku != null && folderInfoSource != null && folderInfoDest != null;
			
			if (success) {
				if (folderInfoSource.getID() == folderInfoDest.getID()) {
					//same source and destination: no update necessary -> success
					db.setTransactionSuccessful();
					return true;
				}
				
				ContentValues values = new ContentValues();
				values.put("folder_id", folderID);
				
				int nr = db.update(SUDOKU_TABLE_NAME, values, "_id=" + sudokuID, null);
				success = nr == 1;
				if (success) {
					folderInfoSource.decCount(sudoku.getState());
					folderInfoDest.incCount(sudoku.getState());
					// Because of &&, the destination is not written if the source update fails.
					// Either failure leaves the transaction unmarked, so the folder_id change is
					// rolled back as well.
					success = updateFolder(folderInfoSource) && updateFolder(folderInfoDest);
				}
			}
			
	
			if (success) {
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/** Delete a puzzle. */
	public boolean deleteSudoku(long sudokuID) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return false;
		}
		
		db.beginTransaction();
		try {
			Sudoku sudoku = getSudoku(sudokuID);
			FolderInfo folderInfo = getFolderInfoFromSudokuID(sudokuID);
			// Both operands are already computed values, so & and && give the same result here.
			boolean success = sudoku != null & folderInfo != null;
			
			if (success) {
				int nr = db.delete(SUDOKU_TABLE_NAME, "_id=" + sudokuID, null);
				success = nr == 1;
				if (success) {
					folderInfo.decCount(sudoku.getState());
					success = updateFolder(folderInfo);
				}
			}
	
			if (success) {
				db.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			Logger.e(loggerTag, e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
		
		return result;
	}

	/** Close the SQLite database. */
	public void close() {
		// Closes the helper's database. Later calls reopen it through getReadableDatabase or
		// getWritableDatabase.
		dbHelper.close();
	}

	/**
	 * Lets a caller wrap several of the methods above in one outer transaction. Their own nested
	 * transactions then commit only if this outer one is marked with setTransactionSuccessful
	 * before endTransaction. The three calls must come in that order on the same thread.
	 */
	public void beginTransaction() {
		dbHelper.getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		dbHelper.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		dbHelper.getWritableDatabase().endTransaction();
	}

}
