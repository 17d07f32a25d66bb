/*
 * Keeps app-wide mutable static flags for which chat is open and the ID of the baby being chatted
 * with.
 */
package com.cysarix.utils;

public class GlobalData {
	/**
	 * 是否正在和宝宝聊天
	 */
	public static boolean IS_CHATING_WITH_BABY = false;
	
	/**
	 * 是否正在和家人(爸爸妈妈)聊天
	 */
	public static boolean IS_CHATING_WITH_FAMILY = false;
	public static boolean IS_DEBUG = false;
	
	/**
	 * 正在聊天的宝宝的ID
	 */
	public static String IS_CHATING_BID = null;
}
