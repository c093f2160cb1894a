/*
 * Shared base for the SDK's login and registration screens. onCreate reads the request id from the
 * extra "api_id", 0 when absent, an id ApiManager never hands out. It also caches the GCInternal
 * managers, so subclasses must call super.onCreate before using them. Two progress dialogs are
 * created lazily and reused independently. The input checks toast and return false on a mismatch,
 * and callbackOk answers the pending request with 1001.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.model.AccessToken;

/**
 * The base of the login and registration screens: the request they answer (extra "api_id"),
 * loading dialogs and input checks.
 */
public class LogOrRegBaseActivity extends Activity {

	protected Context mContext;
	protected int mApiId;
	protected GCInternal mGCInternal;
	protected ApiManager mApiManager;
	protected AccountManager mAccountManager;

	private ProgressDialog mLoading;
	private ProgressDialog mLoadingSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mApiId = getIntent().getIntExtra("api_id", 0);
		mGCInternal = GCInternal.getInstance();
		mApiManager = mGCInternal.getApiManager();
		mAccountManager = mGCInternal.getAccountManager();
	}

	/**
	 * The dialog is made once and then reused, so a repeated call only changes its message. It
	 * cannot be cancelled with back. It is not shown while the activity is finishing, but it is
	 * still returned so a later dismiss finds it.
	 */
	private ProgressDialog show(ProgressDialog dialog, String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
		}
		dialog.setMessage(msg);
		if (!isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	private void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showLoading(String msg) {
		mLoading = show(mLoading, msg);
	}

	public void dismissLoading() {
		dismiss(mLoading);
	}

	public void showLoadingSecond(String msg) {
		mLoadingSecond = show(mLoadingSecond, msg);
	}

	public void dismissLoadingSecond() {
		dismiss(mLoadingSecond);
	}

	private boolean check(CharSequence input, String regex, String msg) {
		// matches needs the whole input to fit the pattern, and null input fails and toasts too.
		if (input != null && input.toString().matches(regex)) {
			return true;
		}
		Util.makeToast(getString(GetResource.getStringResource(msg)), this);
		return false;
	}

	/**
	 * 4 to 16 letters, digits or underscores, starting with a letter.
	 */
	protected boolean isValidUserName(CharSequence name) {
		// "ab12" passes, with a letter followed by three more characters; "1abc" fails because it
		// starts with a digit.
		return check(name, "[A-Za-z][A-Za-z0-9_]{3,15}", "nmgc_reg_username_invalid");
	}

	/**
	 * 6 to 16 characters without spaces.
	 */
	protected boolean isValidPwd(CharSequence pwd) {
		// "abc 123" fails because of the space; "abcdef" passes.
		return check(pwd, "\\S{6,16}", "nmgc_reg_pwd_invalid");
	}

	/**
	 * 11 digits starting with 1.
	 */
	protected boolean isValidPhoneNum(CharSequence num) {
		return check(num, "1\\d{10}", "nmgc_reg_phone_invalid");
	}

	/**
	 * The current account's token, or null when nobody is logged in.
	 */
	protected AccessToken getAccessToken() {
		return mAccountManager.getCurrentToken();
	}

	protected boolean checkImei() {
		// A null or empty device id gives false.
		return !TextUtils.isEmpty(com.nearme.oauth.util.Util.getPhoneImei(this));
	}

	protected void callbackOk() {
		// Answers the request this screen was opened for; ApiManager ignores it when that request
		// was already answered.
		mApiManager.triggerSuccess(mApiId, Util.getStringByCode(1001), 1001);
	}
}
