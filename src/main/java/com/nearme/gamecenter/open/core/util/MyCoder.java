package com.nearme.gamecenter.open.core.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyCoder {

	/**
	 * AES/ECB/PKCS5Padding under the MD5 of the key, Base64 without line breaks. The server
	 * decrypts it with the same key.
	 */
	public static String encryptPwd(String key, String pwd) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key), "AES"));
			return Base64.encodeToString(aes.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lower-case MD5 hex of the text.
	 */
	public static String encryptCertification(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(text)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
