/*
 * Provides input checks: a locale-dependent length limit that warns the user with a toast, and a
 * scan for a fixed set of special characters.
 */
package com.cysarix.utils;

import android.content.Context;
import android.widget.Toast;

import com.cysarix.main.BipApplication;
import com.velneren.watch.R;

public class InputUtils {
	private static int standard;
	/**
	 * Read once when the class loads, from the application's locale, so later locale changes are
	 * not seen.
	 */
	public static String country = BipApplication.getInstance()
			.getResources().getConfiguration().locale.getCountry();

	/**
	 * 返回输入的字符串的真实长度是否在要求标准范围内
	 * 
	 * @param context
	 * 
	 * @param realStr
	 *            字符串(真实长度)
	 * @param CNStandard
	 *            中文标准
	 * @param USStandard
	 *            英文标准
	 * @return
	 */
	public static boolean measure(Context context, String realStr,
			int CNStandard, int USStandard) {
		boolean result = false;
		// Only CN selects CNStandard, and every other country uses USStandard. For example, an
		// 11-character string against a limit of 10 shows the toast and returns false.
		if (country.equals("CN")) { // 中国
			standard = CNStandard;
		} else if (country.equals("US")) { // 美国
			standard = USStandard;
		} else { // 非以上地区
			standard = USStandard;
		}
		if (realStr.length() > standard) {
			Toast.makeText(context, R.string.input_too_much, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断字符串是否含有特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean IsContainSpecialCharacters(String str) {
		String SpecialCharacters = "~`!@#$%^&*-=_+/<>?;':|\\";
		for (int i = 0; i < SpecialCharacters.length(); i++) {
			String character = SpecialCharacters.substring(i, i + 1);
			if (str.contains(character)) {
				return true;
			}
		}
		return false;
	}

}
