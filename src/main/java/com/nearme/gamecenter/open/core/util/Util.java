package com.nearme.gamecenter.open.core.util;

import android.accounts.Account;
import android.content.Context;
import android.widget.Toast;

import com.nearme.oauth.log.NearMeException;

import java.io.IOException;

import org.json.JSONException;

public class Util {

	/**
	 * The account type under which the device's user centre keeps its account; the name is the uid.
	 */
	public static final String USER_CENTER_ACCOUNT_TYPE = "com.nearme.usercenter";

	public static void makeToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static String getStringByCode(int code) {
		switch (code) {
		case 1001:
			return "成功";
		case 1004:
			return "网络异常，请检查网络";
		case 1006:
			return "服务器请求失败";
		case 1008:
			return "用户取消";
		case 1009:
			return "服务器返回数据错误";
		default:
			return "未知错误";
		}
	}

	/**
	 * 1006 for the server's own errors; for a request that did not complete, 1004 (network),
	 * 1009 (a reply that could not be read) or 1005 (anything else).
	 */
	public static int changeCauseToCode(NearMeException e) {
		if (e.statusCode != -1) {
			return 1006;
		}
		if (e.getCause() instanceof IOException) {
			return 1004;
		}
		return e.getCause() instanceof JSONException ? 1009 : 1005;
	}

	/**
	 * What to tell the player: the server's own message, or the text for the cause.
	 */
	public static String getMessage(NearMeException e) {
		int code = changeCauseToCode(e);
		return code == 1006 ? e.errorMsg : getStringByCode(code);
	}

	/**
	 * The uid of the device's user-centre account, or null.
	 */
	public static String getUid(Context context) {
		try {
			Account[] accounts = android.accounts.AccountManager.get(context)
					.getAccountsByType(USER_CENTER_ACCOUNT_TYPE);
			return accounts.length > 0 ? accounts[0].name : null;
		} catch (Exception e) {
			return null;
		}
	}
}
