package com.onegravity.sudoku.util;

/**
 * Formats a play time as m:ss, or h:mm:ss from one hour on.
 */
public class GameTimeFormat {

	public String format(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		seconds %= 60;
		return hours > 0 
				? String.format("%d:%02d:%02d", hours, minutes, seconds) 
				: String.format("%d:%02d", minutes, seconds);
	}
}
