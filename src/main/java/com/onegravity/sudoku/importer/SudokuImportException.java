/*
 * Checked import error whose getMessage combines its own message with the cause's class name and
 * message.
 */
package com.onegravity.sudoku.importer;

public class SudokuImportException extends Exception {

    private static final long serialVersionUID = -8723620646898698144L;

    private String mMessage;

    private Throwable mCause;

    public SudokuImportException(String message, Throwable cause) {
        mMessage = message;
        mCause = cause;
    }

    @Override
    public String getMessage() {
        // With a cause this yields e.g. "bad file (caused by IOException: eof)"; without one, only
        // the message.
        return mMessage + (mCause == null ? "" : " (caused by " + mCause.getClass().getSimpleName() + ": " + mCause.getMessage() + ")");
    }

}
