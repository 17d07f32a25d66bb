/*
 * Defines intent action names for resend, picture and voice loading, mark-read and
 * incoming-message broadcasts, plus codes for the screens that edit a baby's height, weight,
 * grade, birthday and gender. Request codes run 800 to 804, and each response code is its request
 * code plus 100, for example height 801 with 901, so both lists must change together.
 */
package com.cysarix.utils;

public class Constants {
	public static final String ResendAction = "android.intent.action.RESEND_MESSAGE";
	public static final String LoadPictureAction = "android.intent.action.LOAD_PICTURE_ACTION";
	public static final String LoadVoiceAction = "android.intent.action.LOAD_VOICE_ACTION";
	public static final String BABY_MESSAGE_MARK_READ = "android.intent.action.BABY_MESSAGE_MARK_READ";
	public static final String BabyMessageToMeAction = "android.intent.action.BABY_MESSAGE_TO_ME";
	public static final String FamilyMessageToMeAction = "android.intent.action.FAMILY_MESSAGE_TO_ME";
	
	// 修改宝宝信息相关请求码
	public static final int REQUESTCODE_MODIFY_BABY_HEIGHT = 801;
	public static final int REQUESTCODE_MODIFY_BABY_WEIGHT = 802;
	public static final int REQUESTCODE_MODIFY_BABY_GRADE = 803;
	public static final int REQUESTCODE_MODIFY_BABY_BIRTHDAY = 800;
	public static final int REQUESTCODE_MODIFY_BABY_GENDER = 804;

	// 修改宝宝信息相关响应码
	public static final int RESPONSECODE_MODIFY_BABY_HEIGHT = 901;
	public static final int RESPONSECODE_MODIFY_BABY_WEIGHT = 902;
	public static final int RESPONSECODE_MODIFY_BABY_GRADE = 903;
	public static final int RESPONSECODE_MODIFY_BABY_BIRTHDAY = 900;
	public static final int RESPONSECODE_MODIFY_BABY_GENDER = 904;
}
