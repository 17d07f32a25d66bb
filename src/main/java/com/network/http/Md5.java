/*
 * Hashes text with MD5 and returns the 16-byte digest as 32 lowercase hex characters; the password
 * helper simply calls it.
 */
package com.network.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：请求签名和密码加密
 */
public class Md5 {

	/**
	 * 32位小写十六进制摘要
	 */
	public static String md5(String text) {
		try {
			// String.valueOf turns a null argument into the text "null", which is then hashed.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so -1 prints as ff rather than
				// a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 密码加密后再上传
	 */
	public static String GetCodeMd5(String code) {
		return md5(code);
	}
}
