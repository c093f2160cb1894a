/*
 * Registers an account from a user name and password, then signs that account in. A click on the
 * register button checks the network and both inputs, and completeUsrPwdReg then shows a loading
 * dialog and runs the requests on the shared executor. The worker posts its outcome to a handler
 * whose callbacks close the dialog and then either report code 1001 and finish, or show a toast.
 * Pressing back reports code 1008 instead.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.MyCoder;
import com.nearme.gamecenter.open.core.util.NetUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

@SuppressLint("NewApi")
public class NormalRegActivity extends LogOrRegBaseActivity {

	private TextView mUsrNameRegistBtn;
	private InputBar nick;
	private InputBar passWord;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == GetResource.getIdResource("account_register_usr")) {
				// The network is checked first so no request starts offline; the && means
				// isValidPwd runs only after isValidUserName passes, and registration starts only
				// when both pass.
				if (!NetUtil.isNetWorkOk(mContext)) {
					Toast.makeText(mContext, GetResource.getStringResource("nmgc_global_networkerror"),
							Toast.LENGTH_LONG).show();
				} else if (isValidUserName(nick.getInputText()) && isValidPwd(passWord.getInputText())) {
					completeUsrPwdReg(nick.getInputText().toString(), passWord.getInputText().toString());
				}

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_normal_reg"));
		// setFinishOnTouchOutside exists from API 11; turning it off keeps a touch outside the
		// window from closing the activity without any result being reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		initViews();

	}

	private void initViews() {
		mUsrNameRegistBtn = ((TextView) findViewById(GetResource.getIdResource("account_register_usr")));
		nick = (InputBar) findViewById(GetResource.getIdResource("account_input_area"));
		passWord = (InputBar) findViewById(GetResource.getIdResource("password_input_area"));
		// 缺省状态
		nick.setLabelVisiblity(false);
		passWord.setLabelVisiblity(false);

		mUsrNameRegistBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 用户名密码注册，注册成功后获取用户信息并设为当前登录账号。
	 * 
	 * @param usrName
	 * @param usrpassword
	 */
	protected void completeUsrPwdReg(final String usrName,final  String usrpassword) {

		// Created before the worker starts so the worker can post to it; onFailure reads the
		// errorCode and errorMsg keys that the catch block below fills.
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

			@Override
			public void onSuccess(Bundle data) {
				dismissLoading();
				mApiManager.triggerSuccess(mApiId, Util.getStringByCode(1001), 1001);
				LogUtil.i("byl", "NormalRegActivity---regist---seuccess---onEvent");
				AnalyticUtil.onEvent(mContext, "EVENT_REG_TYPE", "EVENT_REG_TYPE_NORMAL");
				finish();
			}

			@Override
			public void onFailure(Bundle data) {
				dismissLoading();
				// Code 3002 gets a fixed resource message and any other code shows the message
				// sent by the worker; a non-NearMeException sends an empty bundle, which reads as
				// errorCode 0 and so takes the errorMsg branch.
				if (data != null) {
					int errorCode = data.getInt("errorCode");
					if (errorCode == 3002) {
						Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_unpwd_username_exist")),
								mContext);
					} else {
						String msg = data.getString("errorMsg");
						Util.makeToast(msg, mContext);
					}
				} else {
					Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_unpwd_net_error")), mContext);
				}
			}
		});
		showLoading(getString(GetResource.getStringResource("nmgc_reg_waiting")));
		Runnable th = new Runnable() {
			@Override
			public void run() {

				try {
					// The password is encrypted together with the user name, and the ciphertext is
					// built from the user name joined with that encrypted password, so both values
					// sent depend on the same pair.
					String pwdEnc = MyCoder.encryptPwd(usrName, usrpassword);
					String ciphertext = MyCoder.encryptCertification(usrName + pwdEnc);
					AccountParams accountParams = new AccountParams();
					accountParams.add("x_auth_username", usrName);
					accountParams.add("x_auth_password", pwdEnc);
					accountParams.add("ciphertext", ciphertext);
					// The raw registration response is parsed into an AccessToken, and that new
					// token, not the one from getAccessToken, is used to fetch the new user's
					// profile.
					String result = AccountAgent.getInstance().regByPwd(mContext, getAccessToken(), accountParams);
					
					AccessToken at = new AccessToken(result);
					String userString = AccountAgent.getInstance().getGCUserInfo(mContext, at);
					
					
					// Any failure while building or saving the account is wrapped in a
					// NearMeException so the outer catch can put its status code and message in
					// the bundle.
					try {
						AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(userString);
						accountInfo.setTokenKey(at.getToken());
						accountInfo.setTokenSecret(at.getSecret());
						accountInfo.setNeedRemPwd(true);// 设置登录时为记住密码
						mAccountManager.setCurrentLoginAccount(accountInfo, true);
						LogUtil.i("NearMeOauth", "##用户名注册方式登录成功");
						MessageUtil.sendOkToHandler(handler);
					} catch (Exception e) {
						throw new NearMeException(e);
					}

				} catch (Exception e) { // 对异常信息进行返回
					e.printStackTrace();
					Bundle b = new Bundle();
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						b.putInt("errorCode", exception.statusCode);
						b.putString("errorMsg", exception.errorMsg);
					}
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
		};
		// 利用ExecutorService管理线程
		mGCInternal.getExecutorService().execute(th);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super.onBackPressed, a failure with code 1008 is reported for mApiId, so backing
		// out ends the request with a failure rather than with no result.
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}
}
