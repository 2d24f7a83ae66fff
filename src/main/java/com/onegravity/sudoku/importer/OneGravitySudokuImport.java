/*
 * Imports Sudokus from an XML document whose root element is onegravitysudoku, read either from a
 * string given to the constructor or from a content or URL stream. importTheSudokus picks the
 * source and hands a reader to importXml, which checks the root tag and version and passes the
 * parser to importV1. importV1 walks the rest of the stream, creating a folder per folder element
 * and a Sudoku per sudoku element through createFolder and createSudoku, and records folder names
 * and counts in the shared result builder. The sudokuID field is reset at the start of each import
 * and ends up holding the ID of the last Sudoku created. A cancelled import returns null.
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
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OneGravitySudokuImport extends SudokuImport {

    private Context context;
    /**
     * Passed as the third argument to every createFolder call: false for URI imports, true for
     * string imports.
     */
    private boolean append2Folder;
    /**
     * Raw XML text; when it is non-null, importTheSudokus parses it instead of opening the URI.
     */
    private String data;

    // the ID of the last Sudoku created
    private long sudokuID;

// --- Construction ---

    public OneGravitySudokuImport(Context context, Uri uri) {
        super(context, uri);
        this.context = context;
        append2Folder = false;
    }

    public OneGravitySudokuImport(Context context, String data) {
        // No URI is stored here; importTheSudokus reads data instead of the URI, so the context is
        // not needed either.
        super(context, null);
        this.data = data;
        append2Folder = true;
    }

// --- Import ---

    @Override
    protected SudokuImportResult importTheSudokus() throws SudokuImportException {
        SudokuImportResult.Builder resultBuilder = new SudokuImportResult.Builder();

        // Reset so that a reused instance does not report the previous run's ID; -1 means nothing
        // was created.
        sudokuID = -1;
        // The string path runs outside the try block below, so a RuntimeException from importXml
        // reaches the caller unwrapped.
        if (data != null) {
            StringReader stringReader = new StringReader(data);
            importXml(stringReader, resultBuilder);
        } else {
            Uri uri = getUri();

            try {
                Reader isReader;
                // content URIs are opened through the ContentResolver; any other scheme is rebuilt
                // as a java.net.URI and opened as a URL stream.
                if (uri.getScheme().equals("content")) {
                    ContentResolver contentResolver = context.getContentResolver();
                    isReader = new InputStreamReader(contentResolver.openInputStream(uri));
                } else {
                    // The three-argument URI constructor quotes characters that are illegal in a
                    // URI, for example a space in a file path becomes %20, before toURL is called.
                    URI juri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), uri.getFragment());
                    isReader = new InputStreamReader(juri.toURL().openStream());
                }

                // The finally block closes the reader whether importXml returns or throws; an
                // IOException from close is wrapped by the outer catch.
                try {
                    importXml(isReader, resultBuilder);
                } finally {
                    if (isReader != null) {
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
        }

        // -1 means no sudoku was created; otherwise the id of the last one created
        // is reported.
        if (sudokuID != -1) {
            resultBuilder.sudokuID(sudokuID);
        }

        // A cancelled import returns null even if Sudokus were already created.
        return isCancelled() ? null : resultBuilder.importSuccessful(true).build();
    }

    /**
     * Start tags reaching this loop must be onegravitysudoku; importV1 keeps reading until
     * END_DOCUMENT or cancellation, so in practice the root is the only start tag handled here.
     */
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
                    if ( ! xpp.getName().equals("onegravitysudoku") ) {
                        throw new SudokuImportException("Illegal file format", null);
                    }

                    String version = xpp.getAttributeValue(null, "version");
                    // A missing version attribute is treated as version 1.
                    if (version == null || version.equals("1")) {
                        importV1(xpp, resultBuilder);
                    } else {
                        throw new SudokuImportException("Version " + version + " not supported", null);
                    }
                }

                // read the next token
                eventType = xpp.nextToken();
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
     * Starts on the root START_TAG that importXml has already read, so the first pass only records
     * it as lastTag.
     */
    private void importV1(XmlPullParser parser, SudokuImportResult.Builder resultBuilder) throws XmlPullParserException, IOException, SudokuImportException {
        int nrOfSudokusTotal = 0;
        int nrOfSudokusFolder = 0;
        int eventType = parser.getEventType();
        long folderID = -1;
        // Remembers the most recently opened tag, so that TEXT events inside nrofsudokus can be
        // recognised.
        String lastTag = "";

        String folderName = null;

        while (!isCancelled() && eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                case XmlPullParser.START_TAG:
                    lastTag = parser.getName();
                    if ( lastTag.equals("folder") ) {
                        folderName = parser.getAttributeValue(null,"name");
                        String diff = parser.getAttributeValue(null,"difficulty");
                        Sudoku.Difficulty level = Sudoku.Difficulty.UNKNOWN;
                        // valueOf throws for a missing attribute (null) or an unknown name; both
                        // are swallowed and the level stays UNKNOWN.
                        try { level = Sudoku.Difficulty.valueOf(diff); } catch(Exception e) {}
                        // If folder creation fails, the whole import aborts.
                        folderID = createFolder(folderName, level, append2Folder);
                        if (folderID == -1) throw new SudokuImportException("Folder " + folderName + " could not be created", null);
                        nrOfSudokusFolder = 0; // reset the Sudoku counter for the new folder
                    } else if ( lastTag.equals("sudoku") ) {
                        String data = parser.getAttributeValue(null,"data");
                        String note = parser.getAttributeValue(null,"puzzle_note");
                        String diff = parser.getAttributeValue(null, "difficulty");
                        Sudoku.Difficulty level = Sudoku.Difficulty.UNKNOWN;
                        try { level = Sudoku.Difficulty.valueOf(diff); } catch(Exception e) {}
                        // folderID is still -1 if a sudoku element appears before any folder
                        // element.
                        long newID = createSudoku(folderID, data, level, note);
                        // A negative ID means the Sudoku was not created; it is neither counted
                        // nor remembered.
                        if (newID >= 0) {
                            sudokuID = newID;
                            nrOfSudokusTotal++;
                            nrOfSudokusFolder++;
                            // With 25 Sudokus, progress is published at totals 10 and 20 only.
                            if (nrOfSudokusTotal % 10 == 0) {
                                // update the notification every 10 imported Sudokus
                                publishProgress(nrOfSudokusTotal);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Folder names and counts are appended together as each folder closes, so the
                    // two lists in the builder stay paired; a folder without a name attribute adds
                    // neither.
                    if ( parser.getName().equals("folder") ) {
                        if ( folderName != null ) {
                            resultBuilder.addFolderName(folderName);
                            resultBuilder.addNrOfSudokus(nrOfSudokusFolder);
                        }
                    }
                    // reset name (tag has been closed)
                    lastTag = "";
                    break;
                case XmlPullParser.TEXT:
                    if (lastTag.equals("nrofsudokus")) {
                        String text = parser.getText();
                        if ( text != null ) {
                            try {
                                // Integer.parseInt does not trim, so text such as " 42 " throws
                                // and the maximum is simply not set.
                                int nrOfSudokus = Integer.parseInt(text);

                                // set the total number of Sudokus for the Import Notification
                                setMaxProgress(nrOfSudokus);
                            } catch (NumberFormatException e) {
                                // ignore this exception
                            }
                        }
                    }
                    break;
            }
            eventType = parser.nextToken();
        }
    }

    @Override
    protected void cancelImport() {
        // there is nothing we want to do here
    }

}
