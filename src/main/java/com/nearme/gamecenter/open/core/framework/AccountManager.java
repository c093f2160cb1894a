package com.nearme.gamecenter.open.core.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts saved on this device, most recent first, and the one logged in now.
 */
public class AccountManager {

	private static final String PRE_ACCOUNTS = "pre.accounts";
	private static final String PRE_OLD_LOGIN_UID = "pre.old_login_uid";

	private final GCInternal mGCInternal;
	private AccountInfo mCurrent;

	public AccountManager(GCInternal gcInternal) {
		mGCInternal = gcInternal;
	}

	public static class AccountInfo {
		private String id;
		private String userName;
		private String status;
		private String tokenKey;
		private String tokenSecret;
		private String showAccountName;
		private boolean needRemPwd;

		/**
		 * From the server's user JSON, or from a saved account, which also holds the token.
		 */
		public AccountInfo(String userJson) throws JSONException {
			JSONObject json = new JSONObject(userJson);
			id = json.getString("id");
			userName = json.optString("username");
			status = json.optString("status", "NORMAL");
			tokenKey = json.optString("tokenKey", null);
			tokenSecret = json.optString("tokenSecret", null);
			showAccountName = json.optString("showAccountName", userName);
			needRemPwd = json.optBoolean("needRemPwd");
		}

		String toJson() throws JSONException {
			return new JSONObject().put("id", id).put("username", userName).put("status", status)
					.put("tokenKey", tokenKey).put("tokenSecret", tokenSecret)
					.put("showAccountName", showAccountName).put("needRemPwd", needRemPwd).toString();
		}

		public String getId() {
			return id;
		}

		public String getStatus() {
			return status;
		}

		public String getTokenKey() {
			return tokenKey;
		}

		public void setTokenKey(String tokenKey) {
			this.tokenKey = tokenKey;
		}

		public String getTokenSecret() {
			return tokenSecret;
		}

		public void setTokenSecret(String tokenSecret) {
			this.tokenSecret = tokenSecret;
		}

		public String getShowAccountName() {
			return showAccountName;
		}

		public void setShowAccountName(String showAccountName) {
			this.showAccountName = showAccountName;
		}

		public boolean isNeedRemPwd() {
			return needRemPwd;
		}

		public void setNeedRemPwd(boolean needRemPwd) {
			this.needRemPwd = needRemPwd;
		}
	}

	public List<AccountInfo> getAllAccounts() {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			JSONArray array = new JSONArray(mGCInternal.getSharedPreferences().getString(PRE_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(new AccountInfo(array.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void saveAccounts(List<AccountInfo> list) {
		JSONArray array = new JSONArray();
		try {
			for (AccountInfo info : list) {
				array.put(info.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mGCInternal.getSharedPreferences().edit().putString(PRE_ACCOUNTS, array.toString()).commit();
	}

	/**
	 * The most recent saved account, or null when none is saved.
	 */
	public AccountInfo getLastLoginUser() {
		List<AccountInfo> list = getAllAccounts();
		return list.isEmpty() ? null : list.get(0);
	}

	public void setCurrentLoginAccount(AccountInfo info, boolean save) {
		mCurrent = info;
		if (save) {
			List<AccountInfo> list = getAllAccounts();
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getId().equals(info.getId())) {
					list.remove(i);
				}
			}
			list.add(0, info);
			saveAccounts(list);
		}
	}

	public AccountInfo getCurrentLoginAccount() {
		return mCurrent;
	}

	/**
	 * The current account's token, or null when nobody is logged in.
	 */
	public AccessToken getCurrentToken() {
		return mCurrent == null ? null : new AccessToken(mCurrent.getTokenKey(), mCurrent.getTokenSecret());
	}

	public boolean isLogin() {
		return mCurrent != null;
	}

	public void removeVisitor() {
		List<AccountInfo> list = getAllAccounts();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getStatus().toUpperCase().contains("VISITOR")) {
				list.remove(i);
			}
		}
		saveAccounts(list);
	}

	/**
	 * The uid that an older SDK saved on this device, or null.
	 */
	public String getOldLoginPre() {
		return mGCInternal.getSharedPreferences().getString(PRE_OLD_LOGIN_UID, null);
	}

	/**
	 * Asks the server for the account behind the saved token: what 1 when it still knows it,
	 * what 0 with "checkTokenMsg" when not.
	 */
	public void checkToken(final AccountInfo info, final Handler handler) {
		mGCInternal.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					AccountAgent.getInstance().getGCUserInfo(mGCInternal.getContext(),
							new AccessToken(info.getTokenKey(), info.getTokenSecret()));
					MessageUtil.sendOkToHandler(handler);
				} catch (NearMeException e) {
					Bundle b = new Bundle();
					b.putString("checkTokenMsg", Util.getMessage(e));
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
		});
	}

	/**
	 * Logs in the account with this uid and makes it current; the handler gets
	 * TRY_GET_ACCOUNT_BY_USER_CENTER with "result_tag" telling whether it worked.
	 */
	public void getLoginFromUCOrOther(final Handler handler, final String uid, final boolean isFromUC) {
		mGCInternal.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				try {
					AccountParams params = new AccountParams();
					params.add("uid", uid);
					params.add("fromUC", String.valueOf(isFromUC));
					AccessToken at = new AccessToken(AccountAgent.getInstance().getLoginByUid(
							mGCInternal.getContext(), null, params));
					login(at, null);
					b.putBoolean("result_tag", true);
				} catch (Exception e) {
					e.printStackTrace();
					b.putBoolean("result_tag", false);
				}
				Message msg = handler.obtainMessage(LogoActivity.TRY_GET_ACCOUNT_BY_USER_CENTER);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reads the token's account from the server and makes it the current, saved account, which
	 * logs in again by itself next time. On a worker thread.
	 */
	public AccountInfo login(AccessToken at, String showAccountName) throws NearMeException {
		AccountInfo info;
		try {
			info = new AccountInfo(AccountAgent.getInstance().getGCUserInfo(mGCInternal.getContext(), at));
		} catch (JSONException e) {
			throw new NearMeException(e);
		}
		info.setTokenKey(at.getToken());
		info.setTokenSecret(at.getSecret());
		info.setNeedRemPwd(true);
		if (showAccountName != null) {
			info.setShowAccountName(showAccountName);
		}
		setCurrentLoginAccount(info, true);
		return info;
	}
}
