package com.onegravity.sudoku.util;

/**
 * This class contains various definitions for debugging and testing
 * 
 */
public class Debug {

	/**
	 * Debug: enable/disable debug mode
	 */
	public static boolean DEBUG_MODE = false;
	
	/**
	 * Debug: Should we re-create the database?
	 */
	public static boolean CREATE_NEW_DB = false;
	
}
