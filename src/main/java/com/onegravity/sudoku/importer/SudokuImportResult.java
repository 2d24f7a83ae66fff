package com.onegravity.sudoku.importer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <br>Usage example:
 * <pre>
 * new SudokuImportResult.Builder()
 *     .importSuccessful(true)
 *     .sudokuID(-1)
 *     .addFolderName("Folder 1")
 *     .addNrOfSudokus(2)
 *     .addFolderName("Folder 2")
 *     .addNrOfSudokus(10)
 *     .build();
 * </pre>
 */
public class SudokuImportResult {

    private boolean mImportSuccessful = false;

    private List<ImportedFolder> mImportedFolders;

    /**
     * The folder list is kept as passed, not copied.
     */
    public SudokuImportResult(boolean importSuccessful, List<ImportedFolder> importedFolders) {
        setImportSuccessful(importSuccessful);
        setImportedFolders(importedFolders);
    }

    private void setImportSuccessful(boolean importSuccessful) {
        mImportSuccessful = importSuccessful;
    }

    public boolean isImportSuccessful() {
        return mImportSuccessful;
    }

    private void setImportedFolders(List<ImportedFolder> importedFolders) {
        mImportedFolders = importedFolders;
    }

    public List<ImportedFolder> getImportedFolders() {
        return mImportedFolders;
    }

    // -------------------------------------------------------------------------------------------

    public static class Builder {

        private boolean mImportSuccessful = false;

        private List<String> mFolderNames = new ArrayList<String>();

        private List<Integer> mNrOfSudokus = new ArrayList<Integer>();

        private List<List<Long>> mSudokuIDsLists = new ArrayList<List<Long>>();

        public Builder importSuccessful(boolean importSuccessful) {
            mImportSuccessful = importSuccessful;
            return this;
        }

        /**
         * Add a single Sudoku ID. This method is a convenience method and can be used as an
         * alternative to addSudokuIDs(List<Long>).
         * This method does <b>not</b> affect the nr of imported Sudokus.
         */
        public Builder sudokuID(long sudokuID) {
            // Wraps the ID in its own list. Like addSudokuIDs, it fills the ID slot for the next
            // folder index.
            addSudokuIDs(Collections.singletonList(sudokuID));
            return this;
        }

        /**
         * Add the IDs for all Sudokus that were imported.
         * This method does <b>not</b> affect the nr of imported Sudokus.
         */
        public Builder addSudokuIDs(List<Long> sudokuIDs) {
            // ID lists are paired with folders by the order of the calls, not appended to the last
            // folder.
            mSudokuIDsLists.add(sudokuIDs);
            return this;
        }

        /**
         * Add the name of a folder that was imported.<br>
         * If no nr of Sudokus was added for the previous folder, it is set to 0.
         */
        public Builder addFolderName(String folderName) {
            mFolderNames.add(folderName);
            // When folder n is added and the folder before it has no count, that folder gets 0.
            // E.g. addFolderName A, then B: counts become [0].
            if (mNrOfSudokus.size() < mFolderNames.size()-1) {
                addNrOfSudokus(0);
            }
            return this;
        }

        /**
         * Add the number of Sudokus that were imported into the last folder.
         */
        public Builder addNrOfSudokus(int nrOfSudokus) {
            mNrOfSudokus.add(nrOfSudokus);
            return this;
        }

        public SudokuImportResult build() {
            List<ImportedFolder> importedFolders = new ArrayList<ImportedFolder>();
            int nrOfFolders = mFolderNames.size();

            // if no number of numbers of Sudokus is set, we set nr of imported Sudokus to 0
            if (mNrOfSudokus.size() < mFolderNames.size()) {
                addNrOfSudokus(0);
            }

            // If counts and folders still differ, e.g. two counts for one folder, the result holds
            // no folders at all.
            if (nrOfFolders == mNrOfSudokus.size()) {
                for (int i=0; i<mFolderNames.size(); i++) {
                    // Folders without a matching ID list get an empty list.
                    List<Long> sudokuIDs = i < mSudokuIDsLists.size() ? mSudokuIDsLists.get(i) : Collections.<Long>emptyList();
                    ImportedFolder folder = new ImportedFolder(mFolderNames.get(i), mNrOfSudokus.get(i), sudokuIDs);
                    importedFolders.add(folder);
                }
            }

            return new SudokuImportResult(mImportSuccessful, importedFolders);
        }
    }

    // -------------------------------------------------------------------------------------------

    public static class ImportedFolder {

        private String mFolderName;

        private int mNrOfSudokus;

        private List<Long> mSudokuIDs;

        /**
         * Only the Builder creates instances.
         */
        private ImportedFolder(String folderName, int nrOfSudokus, List<Long> sudokuIDs) {
            mFolderName = folderName;
            mNrOfSudokus = nrOfSudokus;
            mSudokuIDs = sudokuIDs;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public int getNrOfSudokus() {
            return mNrOfSudokus;
        }

        public List<Long> getSudokuIDs() {
            return mSudokuIDs;
        }

    }

}
