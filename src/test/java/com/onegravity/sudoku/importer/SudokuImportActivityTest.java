/*
 * Each test writes a named file into a temporary folder, sends it as an ACTION_VIEW intent to
 * SudokuImportActivity, runs the main looper until the activity finishes, and compares the
 * folder-to-puzzles map read back from SudokuDatabase with an expected map. The cases are .sdm
 * lines, an .sdk grid with a comment and header, opensudoku version 2 XML, the app's own XML sent
 * with its MIME type, a .sdm line of the wrong length and an XML with an unknown root. The latest
 * toast and the next started activity tell a finished import, which opens SudokuManageActivity,
 * from a failed one, which opens nothing.
 */
package com.onegravity.sudoku.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.onegravity.sudoku.SudokuManageActivity;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens puzzle files with the import activity as the system's VIEW intent does and checks what
 * the database then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuImportActivityTest {

	private static final String P1 = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
	/**
	 * P2 and P3 are P1 with its first one or two rows moved to the end, giving three different
	 * 81-character strings.
	 */
	private static final String P2 = P1.substring(9) + P1.substring(0, 9);
	private static final String P3 = P1.substring(18) + P1.substring(0, 18);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sdmFileWithThreePuzzlesAddsAFolder() throws Exception {
		// P2 is written with '.' for empty cells yet expected back with '0', so the import must
		// map the dot to zero.
		Intent intent = viewIntent("three.sdm", P1 + "\n" + P2.replace('0', '.') + "\n" + P3 + "\n", null);
		// the manifest sends the file to the import activity
		assertEquals(SudokuImportActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		SudokuImportActivity activity = runImport(intent);
		// An .sdm folder is named after the file without its extension, and puzzles keep file
		// order.
		assertEquals(folders("three", P1, P2, P3), listFolders());
		assertEquals("Import finished:\nthree: 3 puzzles", ShadowToast.getTextOfLatestToast());
		assertEquals(SudokuManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sdkFileAddsAFolder() throws Exception {
		// A '#' comment line and a [Puzzle] header come before nine rows of nine characters, with
		// '.' for empty cells.
		String sdk = "#A comment\n[Puzzle]\n";
		for (int row = 0; row < 9; row++) {
			sdk += P1.substring(row * 9, row * 9 + 9).replace('0', '.') + "\n";
		}
		runImport(viewIntent("one.sdk", sdk, null));
		assertEquals(folders("one", P1), listFolders());
	}

	@Test
	public void openSudokuV2FileAddsAFolder() throws Exception {
		// Here the folder name comes from the XML's name attribute, not from the file name.
		runImport(viewIntent("set.opensudoku", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<opensudoku version=\"2\">\n  <folder name=\"Open\">\n    <game data=\"" + P1 + "\"/>\n"
				+ "    <game data=\"" + P2 + "\"/>\n  </folder>\n</opensudoku>\n", null));
		assertEquals(folders("Open", P1, P2), listFolders());
	}

	@Test
	public void appXmlFileAddsAFolder() throws Exception {
		// Sent with the app's MIME type; the puzzles are expected in file order, P3 before P1.
		runImport(viewIntent("own.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<onegravitysudoku version=\"1\">\n  <nrofsudokus>2</nrofsudokus>\n"
				+ "  <folder name=\"Own\" difficulty=\"EASY\">\n    <sudoku data=\"" + P3 + "\" difficulty=\"HARD\"/>\n"
				+ "    <sudoku data=\"" + P1 + "\"/>\n  </folder>\n</onegravitysudoku>\n", Config.getMimeType()));
		assertEquals(folders("Own", P3, P1), listFolders());
	}

	@Test
	public void filesInNoKnownFormat() throws Exception {
		// a .sdm line of the wrong length is skipped: the new folder stays empty
		SudokuImportActivity activity = runImport(viewIntent("short.sdm", P1.substring(1) + "\n", null));
		assertEquals(folders("short"), listFolders());
		assertEquals("Import finished:\nshort: 0 puzzles", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).getNextStartedActivity();

		// an XML with another root: the importer's error is reported, nothing is added
		activity = runImport(viewIntent("other.xml", "<sudokus><folder name=\"X\"/></sudokus>", null));
		// Still only the folder from the first import.
		assertEquals(folders("short"), listFolders());
		assertEquals("Import failed: Illegal file format", ShadowToast.getTextOfLatestToast());
		// A failed import starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private Intent viewIntent(String fileName, String content, String type) throws Exception {
		File file = new File(tmp.getRoot(), fileName);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// With a null type only the file Uri is set, so matching goes by the data alone.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
	}

	/** Starts the activity and runs the main looper until the import has finished it. */
	private SudokuImportActivity runImport(Intent intent) throws Exception {
		// setup() takes the activity through its start-up callbacks, where the import is started.
		SudokuImportActivity activity = Robolectric.buildActivity(SudokuImportActivity.class, intent).setup().get();
		// Gives the import ten seconds; if the activity is still not finishing by then, the
		// assertion below fails.
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		return activity;
	}

	private static Map<String, List<String>> folders(String name, String... puzzles) {
		// The map holds one folder; the puzzle list must match in order.
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		result.put(name, java.util.Arrays.asList(puzzles));
		return result;
	}

	/** Folder name to the puzzles in it, as the database lists them. */
	private static Map<String, List<String>> listFolders() {
		SudokuDatabase db = new SudokuDatabase();
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		// Each folder row's _id selects its puzzles and its name column becomes the key.
		Cursor folders = db.getFolderList(true, null);
		while (folders.moveToNext()) {
			List<String> puzzles = new ArrayList<String>();
			Cursor sudokus = db.getSudokuList(folders.getLong(folders.getColumnIndex("_id")), null);
			while (sudokus.moveToNext()) {
				// Each puzzle is loaded by its _id and compared by its data string.
				puzzles.add(db.getSudoku(sudokus.getLong(sudokus.getColumnIndex("_id"))).getData());
			}
			sudokus.close();
			result.put(folders.getString(folders.getColumnIndex("name")), puzzles);
		}
		folders.close();
		// Cursors and the database are closed before the map is returned.
		db.close();
		return result;
	}
}
