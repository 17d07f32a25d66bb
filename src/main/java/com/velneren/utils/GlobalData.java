package com.velneren.utils;

public class GlobalData {
	
	/**
	 * Shared across the app with no locking; the last writer wins.
	 */
	public static boolean IS_CHATING_WITH_BABY = false;

}
