/*
 * Imports many Sudokus from a text file, one per line, into a new folder named after the file.
 * Each line is passed to createSudoku. Lines that are rejected or return a negative ID are
 * skipped, and progress is published every ten successes. The created Sudoku's ID is reported only
 * when exactly one Sudoku was created and it came from the last line read.
 */
package com.onegravity.sudoku.importer;

import android.content.Context;
import android.net.Uri;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class SdmImport extends SudokuImport {

// --- Construction ---

    public SdmImport(Context context, Uri uri) {
        super(context, uri);
    }

// --- Import ---

    @Override
    protected SudokuImportResult importTheSudokus() throws SudokuImportException {
        SudokuImportResult.Builder resultBuilder = new SudokuImportResult.Builder();

        // name the folder after the document
        String folderName = getUri().getLastPathSegment().replaceFirst("(^.+)\\.(.*)", "$1");
        long folderID = createFolder(folderName, Sudoku.Difficulty.UNKNOWN, false);
        // This failure returns null without throwing.
        if (folderID == -1) return null; // folder creation failed, bail out

        try {
            long sudokuID = -1;
            int nrOfSudokus = 0;
            URL url = new URL(getUri().toString());
            BufferedReader br = null;
            InputStreamReader isr = new InputStreamReader(url.openStream());
            try {
                br = new BufferedReader(isr);
                String data;
                while ( ! isCancelled() && (data = br.readLine()) != null ) {
                    // Reset for each line, so a rejected line does not inherit the previous line's
                    // ID.
                    sudokuID = -1;
                    try {
                        // create sudoku and set the sudokuID if the import was successful
                        sudokuID = createSudoku(folderID, data, Sudoku.Difficulty.UNKNOWN, null);
                    } catch (IllegalArgumentException e) {
                        // ignore this sudoku and go to the next
                    }
                    // Logs an IllegalArgumentException raised while counting or publishing
                    // progress, together with the current count, and moves on to the next line.
                    try {
                        if (sudokuID >= 0) {
                            nrOfSudokus++;

                            // update the notification every 10 imported Sudokus
                            if (nrOfSudokus % 10 == 0) {
                                publishProgress(nrOfSudokus);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.e(loggerTag, "Sudoku #" + nrOfSudokus + ": " + e.getMessage(), e);
                    }
                }

                // The folder name is added even when zero Sudokus were created.
                resultBuilder
                        .importSuccessful(true)
                        .addFolderName(folderName)
                        .addNrOfSudokus(nrOfSudokus);
                // sudokuID holds the result of the last line only: with a valid first line and an
                // invalid second line, the count is 1 but sudokuID is -1, so no ID is reported.
                if (nrOfSudokus == 1 && sudokuID >= 0) {
                    resultBuilder.sudokuID(sudokuID);
                }

            } catch (IllegalArgumentException e) {
                throw new SudokuImportException(e.getMessage(), e);
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (MalformedURLException e) {
            throw new SudokuImportException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SudokuImportException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SudokuImportException(e.getMessage(), e);
        }

        // A cancelled import returns null.
        return isCancelled() ? null : resultBuilder.build();
    }

    @Override
    protected void cancelImport() {
        // there is nothing we want to do here
    }

}
