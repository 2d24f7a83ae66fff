package com.onegravity.sudoku.database;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.generator.Generator;
import com.onegravity.sudoku.generator.Symmetry;
import com.onegravity.sudoku.util.Preferences;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes src/main/assets/sudokus.zip, the predefined puzzles that SudokuDatabaseHelper.initDB
 * installs. Not part of the test suite (the name does not end in Test); run it once with
 * <pre>mvn -B -o -q test -Dtest=SudokusZipMaker -Dsudokus.zip=src/main/assets/sudokus.zip</pre>
 * It fills a new database through SudokuDatabase (so the schema, version and data format are the
 * program's own) with 3 folders of 20 puzzles each, made by the program's own generator at the
 * folder's level. The database file is the zip's only entry, with its size in the entry header.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokusZipMaker {

	private static final String[] FOLDERS = {"Easy", "Moderate", "Hard"};
	private static final Sudoku.Difficulty[] LEVELS = {Sudoku.Difficulty.EASY, Sudoku.Difficulty.MODERATE, Sudoku.Difficulty.HARD};
	private static final int PER_FOLDER = 20;
	private static final long CREATED = 1735689600000L; // 2025-01-01

	@Test
	public void makeZip() throws Exception {
		String target = System.getProperty("sudokus.zip");
		Assume.assumeNotNull(target);
		Preferences.initialize(RuntimeEnvironment.getApplication());
		SudokuDatabase db = new SudokuDatabase();
		for (int f = 0; f < FOLDERS.length; f++) {
			long folderID = db.insertFolder(FOLDERS[f], CREATED + f, false, LEVELS[f]).getID();
			for (int n = 0; n < PER_FOLDER; n++) {
				Grid grid = new Generator().generate(new ArrayList<>(EnumSet.allOf(Symmetry.class)), LEVELS[f].getMinDifficulty(), LEVELS[f].getMaxDifficulty());
				StringBuilder data = new StringBuilder();
				for (int pos = 0; pos < 81; pos++) {
					data.append(grid.getCellValue(pos % 9, pos / 9));
				}
				db.insertSudoku(folderID, new Sudoku.Builder().data(data.toString()).difficulty(LEVELS[f]).created(CREATED).build());
			}
		}
		db.close();

		byte[] bytes = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath(SudokuDatabase.DATABASE_NAME).toPath());
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
		out.write(bytes);
		out.close();
		CRC32 crc = new CRC32();
		crc.update(bytes);
		ZipEntry entry = new ZipEntry(SudokuDatabase.DATABASE_NAME);
		entry.setTime(CREATED);
		entry.setSize(bytes.length);
		entry.setCompressedSize(deflated.size());
		entry.setCrc(crc.getValue());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
		zip.putNextEntry(entry);
		zip.write(bytes);
		zip.close();
	}
}
