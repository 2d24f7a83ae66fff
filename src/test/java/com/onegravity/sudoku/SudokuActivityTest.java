package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SudokuActivityTest {

	@Test
	public void startScreenShowsNameAndVersion() {
		SudokuActivity activity = Robolectric.buildActivity(SudokuActivity.class).setup().get();
		assertEquals("Sudoku V1.0", activity.getTitle().toString());
	}
}
