/*
 * Reads keys from the xm_config.properties asset and hex-encodes bytes.
 */
package com.torberio.game.proxy;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class XMUtils {

	/**
	 * A value of the game's assets/xm_config.properties, or null.
	 */
	public static String getXMConfig(Context context, String key) {
		// If the asset is missing or unreadable, the exception is only printed, the Properties
		// stay empty and the lookup returns null.
		Properties config = new Properties();
		try {
			InputStream in = context.getAssets().open("xm_config.properties");
			config.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config.getProperty(key);
	}

	public static String getProductCode(Context context) {
		return getXMConfig(context, "ProductCode");
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String getBase16String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte still gives two digits because %02x formats the byte's unsigned
			// bits; for example, -1 prints as ff.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
