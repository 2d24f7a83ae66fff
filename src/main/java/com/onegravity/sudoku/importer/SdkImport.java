/*
 * Imports a single Sudoku from a plain-text file at the URI. First it creates a folder named after
 * the file. It then reads lines until nine lines of exactly nine characters have been collected
 * from the puzzle section, and joins them into one 81-character string for createSudoku. A file
 * with fewer than nine such lines fails with a SudokuImportException.
 */
package com.onegravity.sudoku.importer;

import android.content.Context;
import android.net.Uri;

import com.onegravity.sudoku.Sudoku;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class SdkImport extends SudokuImport {

// --- Construction ---

    public SdkImport(Context context, Uri uri) {
        super(context, uri);
    }

// --- Import ---

    @Override
    protected SudokuImportResult importTheSudokus() throws SudokuImportException {
        SudokuImportResult.Builder resultBuilder = new SudokuImportResult.Builder();

        // name the folder after the document
        String folderName = getUri().getLastPathSegment().replaceFirst("(^.+)\\.(.*)", "$1");
        long folderID = createFolder(folderName, Sudoku.Difficulty.UNKNOWN, true);
        // This failure returns null without throwing.
        if (folderID == -1) return null; // folder creation failed, bail out

        try {
            // The URI string is opened directly as a java.net.URL; there is no ContentResolver
            // path here.
            URL url = new URL(getUri().toString());
            BufferedReader br = null;
            InputStreamReader isr = new InputStreamReader(url.openStream());
            try {
                br = new BufferedReader(isr);
                StringBuffer data = new StringBuffer();
                String s;
                int nrOfLines = 0;
                // Starts true so that files without any section headers are still read.
                boolean readPuzzle = true;
                // Reading stops as soon as nine puzzle lines are collected, so anything after them
                // is never read.
                while ( ! isCancelled() && (nrOfLines < 9) && ((s = br.readLine()) != null)) {
                    if (s == null || s.length() <= 0) continue;
                    char c = s.charAt(0);
                    switch (c) {
                        case '[':
                            // section header, only the [Puzzle] section is read
                            readPuzzle = s.startsWith("[Puzzle]");
                            break;
                        case '#':
                            // ignore
                            break;
                        default:
                            // Lines that are not exactly nine characters long, for example eight
                            // or ten, are skipped silently rather than rejected.
                            if (readPuzzle && s.length() == 9) {
                                nrOfLines++;
                                data.append(s);
                            }
                            break;
                    }
                }
                if (nrOfLines != 9) {
                    // Caught below and rethrown as SudokuImportException with this message.
                    throw new IllegalArgumentException("no valid sdk format");
                }

                long sudokuID = createSudoku(folderID, data.toString(), Sudoku.Difficulty.UNKNOWN, null);
                // If createSudoku returns a negative ID, the builder is left without the success
                // flag or any folder data.
                if (sudokuID >= 0) {
                    resultBuilder
                            .importSuccessful(true)
                            .addFolderName(folderName)
                            .addNrOfSudokus(1)
                            .sudokuID(sudokuID);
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
