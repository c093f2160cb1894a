/*
 * Login screen. After checking that the name is non-empty and the password passes isValidPwd, a
 * worker exchanges name and password for a token via AccountAgent and hands it to
 * AccountManager.login, which makes the account current and saved. Success answers the pending
 * request and closes the screen. Failure toasts the message and keeps the screen open for another
 * try. Back answers with failure 1008. The registration link passes the same api_id on.
 */
package com.nearme.gamecenter.open.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;

/**
 * Login by name (or mobile) and password, and the way to registration.
 */
public class LoginActivity extends LogOrRegBaseActivity {

	private InputBar mAccount;
	private InputBar mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_login"));
		mAccount = (InputBar) findViewById(GetResource.getIdResource("login_account_input"));
		mPassword = (InputBar) findViewById(GetResource.getIdResource("login_password_input"));
		findViewById(GetResource.getIdResource("nmgc_login_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mAccount.getInputText().toString();
				// Only emptiness is checked: isValidUserName needs a leading letter and would
				// reject a mobile number.
				if (TextUtils.isEmpty(name)) {
					Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_username_invalid")), mContext);
				} else if (isValidPwd(mPassword.getInputText())) {
					login(name, mPassword.getInputText().toString());
				}
			}
		});
		findViewById(GetResource.getIdResource("nmgc_login_to_regist")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RegistActivity.class);
				it.putExtra("api_id", mApiId);
				startActivity(it);
				// Closing here does not answer the request; it stays pending in ApiManager for
				// RegistActivity, which got the same api_id.
				finish();
			}
		});
	}

	private void login(final String name, final String pwd) {
		showLoading(getString(GetResource.getStringResource("nmgc_global_islogin")));
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				dismissLoading();
				// Success answers the request with 1001 before the screen closes.
				callbackOk();
				finish();
			}

			@Override
			public void onFailure(Bundle data) {
				dismissLoading();
				// The failure text comes from Util.getMessage on the worker thread.
				Util.makeToast(data.getString("msg"), mContext);
			}
		});
		mGCInternal.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The typed name becomes the account's showAccountName, so the account-choice
					// list shows what the player entered.
					mAccountManager.login(new AccessToken(AccountAgent.getInstance().getXauthAccessToken(mContext,
							name, pwd)), name);
					MessageUtil.sendOkToHandler(handler);
				} catch (NearMeException e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					b.putString("msg", Util.getMessage(e));
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back answers the pending request with failure 1008; after a successful login the id is
		// already taken, so this does nothing.
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}
}
