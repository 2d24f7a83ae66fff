/*
 * Imports Sudokus from an XML document with root element opensudoku, read through a
 * ContentResolver for content URIs or as a URL stream otherwise. importXml chooses the layout from
 * the root's version attribute. Without the attribute, importV1 reads a single folder whose name
 * and level come from child elements. With version "2", importV2 reads folder elements that
 * contain game elements. Both layouts create records through createFolder and createSudoku, update
 * the sudokuID field with the last created ID, and add folder names and counts to the result
 * builder.
 */
package com.onegravity.sudoku.importer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.onegravity.sudoku.Sudoku;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OpenSudokuImport extends SudokuImport {

    // the ID of the last Sudoku created
    private long sudokuID;
    /**
     * Used only to obtain the ContentResolver for content URIs.
     */
    private Context context;

// --- Construction ---

    public OpenSudokuImport(Context context, Uri uri) {
        super(context, uri);
        this.context = context;
    }

// --- Import ---

    @Override
    protected SudokuImportResult importTheSudokus() throws SudokuImportException {
        SudokuImportResult.Builder resultBuilder = new SudokuImportResult.Builder();

        Uri uri = getUri();
        // Reset so that a reused instance does not report the previous run's ID; -1 means nothing
        // was created.
        sudokuID = -1;
        try {
            Reader isReader;
            // content URIs go through the ContentResolver; other schemes are rebuilt with the
            // quoting java.net.URI constructor and opened as a URL stream.
            if (uri.getScheme().equals("content")) {
                ContentResolver contentResolver = context.getContentResolver();
                isReader = new InputStreamReader(contentResolver.openInputStream(uri));
            } else {
                URI juri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), uri.getFragment());
                isReader = new InputStreamReader(juri.toURL().openStream());
            }

            // The finally block closes the reader whether importXml returns or throws.
            try {
                importXml(isReader, resultBuilder);
            } finally {
                if ( isReader != null ) {
                    isReader.close();
                }
            }
        } catch (MalformedURLException e) {
            throw new SudokuImportException("Invalid URL: " + uri, e);
        } catch (URISyntaxException e) {
            throw new SudokuImportException("Invalid URL: " + uri, e);
        } catch (IOException e) {
            throw new SudokuImportException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new SudokuImportException(e.getMessage(), e);
        }

        // Only reported if at least one Sudoku was created.
        if (sudokuID != -1) {
            resultBuilder.sudokuID(sudokuID);
        }

        // A cancelled import returns null even if Sudokus were already created.
        return isCancelled() ? null : resultBuilder.importSuccessful(true).build();
    }

    private void importXml(Reader in, SudokuImportResult.Builder resultBuilder) throws SudokuImportException {
        BufferedReader inBR = new BufferedReader(in);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inBR);

            int eventType = xpp.getEventType();
            while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ( ! xpp.getName().equals("opensudoku") ) {
                        throw new SudokuImportException("Illegal file format", null);
                    }

                    String version = xpp.getAttributeValue(null, "version");
                    // A missing attribute selects the flat layout; the only accepted value is "2",
                    // so an explicit "1" is rejected as unsupported.
                    if (version == null) {
                        importV1(xpp, resultBuilder);
                    } else if (version.equals("2")) {
                        importV2(xpp, resultBuilder);
                    } else {
                        throw new SudokuImportException("Version " + version + " not supported", null);
                    }
                }

                // read the next token
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Wrapped unchecked so that importTheSudokus can convert it in its RuntimeException
            // handler.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts on the root START_TAG. Every folder and game gets difficulty UNKNOWN, and no text is
     * read, so only attributes matter here.
     */
    private void importV2(XmlPullParser parser, SudokuImportResult.Builder resultBuilder) throws XmlPullParserException, IOException, SudokuImportException {
        int nrOfSudokusTotal = 0;
        int nrOfSudokusFolder = 0;
        int eventType = parser.getEventType();
        long folderID = -1;

        String folderName = null;
        while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                case XmlPullParser.START_TAG:
                    String lastTag = parser.getName();
                    if (lastTag.equals("folder")) {
                        folderName = parser.getAttributeValue(null, "name");
                        folderID = createFolder(folderName, Sudoku.Difficulty.UNKNOWN, false);
                        // If folder creation fails, the whole import aborts.
                        if (folderID == -1) throw new SudokuImportException("Folder " + folderName + " could not be created", null);
                        nrOfSudokusFolder = 0; // reset the Sudoku counter for the new folder
                    } else if (lastTag.equals("game")) {
                        String data = parser.getAttributeValue(null, "data");
                        String note = parser.getAttributeValue(null, "puzzle_note");
                        // folderID is still -1 if a game element appears before any folder
                        // element.
                        long newID = createSudoku(folderID, data, Sudoku.Difficulty.UNKNOWN, note);
                        if (newID >= 0) {
                            sudokuID = newID;
                            nrOfSudokusTotal++;
                            nrOfSudokusFolder++;
                            // With 25 games, progress is published at totals 10 and 20 only.
                            if (nrOfSudokusTotal % 10 == 0) {
                                // update the notification every 10 imported Sudokus
                                publishProgress(nrOfSudokusTotal);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The name and count are appended together when the folder closes, which keeps
                    // the two builder lists paired.
                    if ( parser.getName().equals("folder") ) {
                        if ( folderName != null ) {
                            resultBuilder.addFolderName(folderName);
                            resultBuilder.addNrOfSudokus(nrOfSudokusFolder);
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * The folder is created when the text of a name element arrives, using the level read so far.
     * A level element that comes after name therefore does not change the folder, but it does
     * apply to the games that follow. Each name element creates another folder, and later games go
     * into the newest one.
     */
    private void importV1(XmlPullParser parser, SudokuImportResult.Builder resultBuilder) throws XmlPullParserException, IOException, SudokuImportException {
        int nrOfSudokus = 0;
        int eventType = parser.getEventType();
        long folderID = -1;
        // Tracks the open tag so that TEXT events can be attributed to name or level; it is
        // cleared on every end tag, so whitespace between elements is ignored.
        String lastTag = "";
        Sudoku.Difficulty level = Sudoku.Difficulty.UNKNOWN;

        String folderName = null;
        while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                case XmlPullParser.START_TAG:
                    lastTag = parser.getName();
                    if (lastTag.equals("game")) {
                        String data = parser.getAttributeValue(null, "data");
                        String note = parser.getAttributeValue(null, "puzzle_note");
                        // folderID is still -1 if a game appears before any name element.
                        long newID = createSudoku(folderID, data, level, note);
                        if (newID >= 0) {
                            sudokuID = newID;
                            nrOfSudokus++;
                            if (nrOfSudokus % 10 == 0) {
                                // update the notification every 10 imported Sudokus
                                publishProgress(nrOfSudokus);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // reset name (tag has been closed)
                    lastTag = "";
                    break;
                case XmlPullParser.TEXT:
                    if (lastTag.equals("name")) {
                        folderName = parser.getText();
                        folderID = createFolder(folderName, level, false);
                        // If folder creation fails, the whole import aborts.
                        if (folderID == -1) throw new SudokuImportException("Folder " + folderName + " could not be created", null);
                    } else if (lastTag.equals("level")) {
                        level = getDifficulty(parser.getText());
                    }
                    break;
            }
            eventType = parser.next();
        }

        // Only the last folder name is reported, together with a single count that totals games
        // across all folders; no count is added when zero games were created.
        if (folderName != null) {
            resultBuilder.addFolderName(folderName);
        }
        if (nrOfSudokus > 0) {
            resultBuilder.addNrOfSudokus(nrOfSudokus);
        }
    }

    @Override
    protected void cancelImport() {
        // there is nothing we want to do here
    }

// --- helper methods ---

    private Sudoku.Difficulty getDifficulty(String level) {
        // Case-insensitive mapping: easy to EASY, medium to MODERATE, hard to HARD, very_hard to
        // FIENDISH. Anything else, including null, gives UNKNOWN, so "Very_Hard" gives FIENDISH
        // and "expert" gives UNKNOWN.
        Sudoku.Difficulty result = Sudoku.Difficulty.UNKNOWN;
        if (level != null) {
            if (level.equalsIgnoreCase("easy")) { result = Sudoku.Difficulty.EASY; }
            else if (level.equalsIgnoreCase("medium")) { result = Sudoku.Difficulty.MODERATE; }
            else if (level.equalsIgnoreCase("hard")) { result = Sudoku.Difficulty.HARD; }
            else if (level.equalsIgnoreCase("very_hard")) { result = Sudoku.Difficulty.FIENDISH; }
        }
        return result;
    }

}
