/*
 * Process-wide static flags recording which chat screen is open and with whom.
 */
package com.velneren.utils;

public class GlobalData {
	
	public static boolean IS_CHATING_WITH_BABY = false;
	public static boolean IS_CHATING_WITH_FAMILY = false;
	/** 正在聊天的宝贝ID */
	public static String IS_CHATING_BID = null;

}
