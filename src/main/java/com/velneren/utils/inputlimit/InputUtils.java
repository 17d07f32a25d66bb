/*
 * Input checks for text fields: measure compares a string's length to a limit chosen by the device
 * country and toasts when the string is too long, and IsContainSpecialCharacters scans for any of
 * a fixed set of symbols. country is read once, when the class loads.
 */
package com.velneren.utils.inputlimit;

import android.content.Context;
import android.widget.Toast;

import com.velneren.application.VelnerenWatchApplication;
import com.velneren.watch.R;

public class InputUtils {
	private static int standard;
	public static String country = VelnerenWatchApplication.getInstance()
			.getResources().getConfiguration().locale.getCountry();

	public static boolean measure(Context context, String realStr,
			int CNStandard, int USStandard) {
		boolean result = false;
		// CN uses CNStandard; US and every other country use USStandard.
		if (country.equals("CN"))
			standard = CNStandard;

		else if (country.equals("US"))
			standard = USStandard;

		else
			standard = USStandard;

		// Length counts UTF-16 chars; a string exactly at the limit passes, while length 11 with
		// limit 10 fails.
		if (realStr.length() > standard) {
			Toast.makeText(context, R.string.input_too_much, Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	// 是否包含特殊字符
	public static boolean IsContainSpecialCharacters(String text) {
		boolean result = false;
		String specialCharacters = "~`!@#$%^&*-=_+/<>?;':|\\";
		// Stops at the first symbol found; empty text returns false.
		for (int i = 0; i < specialCharacters.length(); i++) {
			String character = specialCharacters.substring(i, i + 1);
			if (text.contains(character)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
