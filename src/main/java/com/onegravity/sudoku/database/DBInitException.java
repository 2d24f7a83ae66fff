package com.onegravity.sudoku.database;

/**
 * Thrown when the database cannot be initialized or migrated; the message is shown to the user.
 */
public class DBInitException extends Exception {

	private static final long serialVersionUID = -5160983427140982357L;

	public DBInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
