package com.onegravity.sudoku.database;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.util.Preferences;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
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
 * program's own) with 3 folders of 20 puzzles each, made here from a fixed seed: each puzzle has
 * exactly one solution. Easy puzzles are solved by hidden singles alone, Moderate ones need naked
 * singles as well, Hard ones need more than singles. The database file is the zip's only entry,
 * with its size in the entry header.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokusZipMaker {

	private static final String[] FOLDERS = {"Easy", "Moderate", "Hard"};
	private static final Sudoku.Difficulty[] LEVELS = {Sudoku.Difficulty.EASY, Sudoku.Difficulty.MODERATE, Sudoku.Difficulty.HARD};
	private static final int[] GIVENS = {36, 30, 0};
	private static final int PER_FOLDER = 20;
	private static final long CREATED = 1735689600000L; // 2025-01-01

	@Test
	public void makeZip() throws Exception {
		String target = System.getProperty("sudokus.zip");
		Assume.assumeNotNull(target);
		Preferences.initialize(RuntimeEnvironment.getApplication());
		Random random = new Random(1);
		SudokuDatabase db = new SudokuDatabase();
		for (int f = 0; f < FOLDERS.length; f++) {
			long folderID = db.insertFolder(FOLDERS[f], CREATED + f, false, LEVELS[f]).getID();
			for (int n = 0; n < PER_FOLDER; ) {
				int[] puzzle = makePuzzle(random, GIVENS[f]);
				if (rate(puzzle) == f) {
					StringBuilder data = new StringBuilder();
					for (int v : puzzle) {
						data.append(v);
					}
					db.insertSudoku(folderID, new Sudoku.Builder().data(data.toString()).difficulty(LEVELS[f]).created(CREATED).build());
					n++;
				}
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

	/** A random solved grid, then givens taken away in random order while the solution stays unique. */
	private static int[] makePuzzle(Random random, int minGivens) {
		int[] grid = new int[81];
		solve(grid, random, new int[1], 1);
		int[] order = new int[81];
		for (int i = 0; i < 81; i++) {
			int j = random.nextInt(i + 1);
			order[i] = order[j];
			order[j] = i;
		}
		int givens = 81;
		for (int k = 0; k < 81 && givens > minGivens; k++) {
			int pos = order[k], value = grid[pos];
			grid[pos] = 0;
			int[] count = new int[1];
			solve(grid.clone(), null, count, 2);
			if (count[0] == 1) {
				givens--;
			} else {
				grid[pos] = value;
			}
		}
		return grid;
	}

	/** Backtracking from the cell with the fewest candidates; counts solutions up to limit. */
	private static boolean solve(int[] g, Random random, int[] count, int limit) {
		int best = -1, bestCount = 10;
		for (int p = 0; p < 81; p++) {
			if (g[p] == 0) {
				int n = 0;
				for (int d = 1; d <= 9; d++) {
					n += allowed(g, p, d) ? 1 : 0;
				}
				if (n < bestCount) {
					best = p;
					bestCount = n;
				}
			}
		}
		if (best < 0) {
			return ++count[0] >= limit;
		}
		int start = random == null ? 0 : random.nextInt(9);
		for (int k = 0; k < 9; k++) {
			int d = (start + k) % 9 + 1;
			if (allowed(g, best, d)) {
				g[best] = d;
				if (solve(g, random, count, limit)) {
					return true;
				}
			}
		}
		g[best] = 0;
		return false;
	}

	/** 0: hidden singles alone solve it, 1: naked singles are needed too, 2: singles do not. */
	private static int rate(int[] puzzle) {
		int[] g = puzzle.clone();
		int level = 0;
		boolean progress = true;
		while (progress) {
			progress = false;
			for (int u = 0; u < 27 && !progress; u++) {
				for (int d = 1; d <= 9 && !progress; d++) {
					int place = -1, places = 0;
					for (int i = 0; i < 9; i++) {
						int p = cell(u, i);
						if (g[p] == d) {
							places = 9;
						} else if (g[p] == 0 && allowed(g, p, d)) {
							place = p;
							places++;
						}
					}
					if (places == 1) {
						g[place] = d;
						progress = true;
					}
				}
			}
			for (int p = 0; p < 81 && !progress; p++) {
				int digit = 0, n = 0;
				for (int d = 1; d <= 9 && g[p] == 0; d++) {
					if (allowed(g, p, d)) {
						digit = d;
						n++;
					}
				}
				if (n == 1) {
					g[p] = digit;
					level = 1;
					progress = true;
				}
			}
		}
		for (int v : g) {
			if (v == 0) {
				return 2;
			}
		}
		return level;
	}

	/** Cell i of house u: rows 0-8, columns 9-17, blocks 18-26. */
	private static int cell(int u, int i) {
		return u < 9 ? u * 9 + i : u < 18 ? i * 9 + u - 9 : ((u - 18) / 3 * 3 + i / 3) * 9 + (u - 18) % 3 * 3 + i % 3;
	}

	private static boolean allowed(int[] g, int p, int d) {
		for (int u : new int[] {p / 9, 9 + p % 9, 18 + p / 27 * 3 + p % 9 / 3}) {
			for (int i = 0; i < 9; i++) {
				if (g[cell(u, i)] == d) {
					return false;
				}
			}
		}
		return true;
	}
}
