/*
 * Final step of one-key registration or of upgrading a visitor account: it shows the mobile number
 * from the intent and asks for a password. Pressing start validates the password and sends it with
 * the mobile and verification code on a worker. A resultCode of 1001 stores the returned token and
 * secret in fields, and only then does startGame use them to fetch the profile, replace the
 * visitor with the new account and report code 1001. Errors show as toasts and leave the activity
 * open; back reports code 1008.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.MyCoder;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyRegSuccessActivity extends LogOrRegBaseActivity  {

    private TextView mBindVisitorTv;
    private TextView mStartGameBtn;
    private TextView mUserName;
    private TextView mTitle;

    /**
     * Filled from intent extras by initData; mSelectedImsi takes the place that the user name has
     * in NormalRegActivity's password encryption.
     */
    private String mMobile;
    private String mVerifyCode;
    private String mSelectedImsi;
    private InputBar mPsw;
    private boolean mIsToBind;
    /**
     * Copied from the password bar on the UI thread before the worker starts, so the worker sends
     * the text as it was when start was pressed.
     */
    private String inputPsw = "";
    /**
     * Set by the checkToSetPsw worker only when the server returns 1001; startGame builds its
     * AccessToken from these two, so it must not run before that success.
     */
    private String mTokenKey;
    private String mTokenSecret;
    
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetResource.getLayoutResource("nmgc_fast_reg_success"));
        // Available from API 11; keeps a touch outside the window from closing the activity
        // without a reported result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        // initData must run first, because initViews reads mIsToBind for the title and mMobile for
        // the name field.
        initData();
        initViews();
    }

    private void initViews() {
        mTitle = ((TextView) findViewById(GetResource.getIdResource("nmgc_regist_title")));
        mBindVisitorTv = ((TextView) findViewById(GetResource.getIdResource("nmgc_update_account_success")));
        mUserName = ((TextView) findViewById(GetResource.getIdResource("nmgc_user_name")));
        mStartGameBtn = ((TextView) findViewById(GetResource.getIdResource("nmgc_start_game")));
        mPsw = (InputBar) findViewById(GetResource.getIdResource("nmgc_reset_psw"));

        // With bind_to_visitor true, the bind-success text is shown under the upgrade title;
        // otherwise, including when the extra is missing, it is hidden and the fast-registration
        // title is used.
        if(mIsToBind){
            mBindVisitorTv.setVisibility(View.VISIBLE);
            mTitle.setText(GetResource.getStringResource("nmgc_update_account_success_title"));
        }else {
            mBindVisitorTv.setVisibility(View.GONE);
            mTitle.setText(GetResource.getStringResource("nmgc_fast_reg"));
        }


        // Without the mobile extra, the name field keeps its layout text.
        if (mUserName != null && mMobile != null) {
            mUserName.setText(mMobile);
        }
        mStartGameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkToSetPsw();
			}
		});
    }


    private void initData() {
        Intent it = getIntent();
        mMobile = it.getStringExtra("mobile");
        mVerifyCode = it.getStringExtra("verifyCode");
        mSelectedImsi = it.getStringExtra("selectedImsi");
        mIsToBind = it.getBooleanExtra("bind_to_visitor", false);
    }

    private void checkToSetPsw(){
        inputPsw = mPsw.getInputText().toString();
        // When isValidPwd rejects the text, nothing more happens: no dialog and no request.
        if (isValidPwd(inputPsw)) {

            showLoading(getString(GetResource.getStringResource("nmgc_global_islogin")));
            final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

                @Override
                public void onSuccess(Bundle data) {
                    dismissLoading();
                    startGame();
                }

                @Override
                public void onFailure(Bundle data) {
                    // Shows rltMsg, which the worker fills on each failure path it sends.
                    dismissLoading();
                    if(data != null){
                        String msg = data.getString("rltMsg");
                        // show error msg
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }

                }
            });
            Runnable th = new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    // Uses the same two-step encryption as password registration, keyed by
                    // mSelectedImsi instead of a user name.
                    String pwdEnc = MyCoder.encryptPwd(mSelectedImsi, inputPsw);
                    String ciphertext = MyCoder.encryptCertification(mSelectedImsi + pwdEnc);
                    AccountParams account = new AccountParams();
                    account.add("verifyCode", mVerifyCode);
                    account.add("password", pwdEnc);
                    account.add("ciphertext", ciphertext);
                    account.add("mobile", mMobile);
                    String rlt = null;
                    try {
                        // FastRegActivity.mSelectedInd is a static field read here, so the value
                        // it holds when the worker runs is what gets sent.
                        rlt = AccountAgent.getInstance().getRegSetNewPwdInfo(mContext, getAccessToken(), account, FastRegActivity.mSelectedInd);
                        try {
                            // getString throws JSONException when a key is absent, so a missing
                            // resultCode or resultMsg, or a missing token or tokenSecret on
                            // success, ends in the not-json branch with code 1009.
                            JSONObject jsonRlt = new JSONObject(rlt);
                            String rltCode = jsonRlt.getString("resultCode");
                            String rltMsg = jsonRlt.getString("resultMsg");
                            // resultCode is compared as a string, ignoring case; only 1001 counts
                            // as success, and any other code sends the server's resultMsg to the
                            // failure callback.
                            if ("1001".equalsIgnoreCase(rltCode)) {
                                bundle.putString("rltCode", rltCode);
                                bundle.putString("rltMsg", rltMsg);
                                mTokenKey = jsonRlt.getString("token");
                                mTokenSecret = jsonRlt.getString("tokenSecret");
                                MessageUtil.sendOkToHandler(handler, bundle);
                            } else {
                                // 返回错误
                                bundle.putString("rltCode", rltCode);
                                bundle.putString("rltMsg", rltMsg);
                                MessageUtil.sendFailToHandler(handler, bundle);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            bundle.putString("rltMsg", "return type error,not json");
                            bundle.putString("rltCode", String.valueOf(1009));
                            MessageUtil.sendFailToHandler(handler, bundle);
                        }
                    } catch (NearMeException e) {
                        e.printStackTrace();
                        int code = Util.changeCauseToCode(e);
                        String message = null;
                        // For code 1006 the exception's own message is shown and its status code
                        // is added; every other code is replaced by the fixed text for that code.
                        // rltCode always holds the exception's status code, but onFailure reads
                        // only rltMsg.
                        if (code == 1006) {
                            message = e.getMessage();
                            bundle.putString("statusCode", "" + e.statusCode);
                        } else {
                            message = Util.getStringByCode(code);
                        }
                        bundle.putString("rltMsg", message);
                        bundle.putString("rltCode", String.valueOf(e.getStatusCode()));
                        MessageUtil.sendFailToHandler(handler, bundle);
                    }
                }

            };
            // 利用ExecutorService管理线程
            mGCInternal.getExecutorService().execute(th);
        }
    }

    private void startGame() {
        showLoading(getString(GetResource.getStringResource("nmgc_global_islogin")));
        final Handler h = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {

            @Override
            public void onSuccess(Bundle data) {
                dismissLoading();
                mApiManager.triggerSuccess(mApiId, Util.getStringByCode(1001), 1001);
                AnalyticUtil.onEvent(mContext, "EVENT_REG_TYPE", "EVENT_REG_TYPE_FAST");
                finish();
            }

            @Override
            public void onFailure(Bundle data) {
                dismissLoading();
                String msg = data.getString("message");
                // Falls back to the retry string when message is empty or absent.
                if (TextUtils.isEmpty(msg)) {
                    Util.makeToast(mContext.getString(GetResource.getStringResource("nmgc_global_loginretry")), mContext);

                } else {
                    Util.makeToast(msg, mContext);
                }
            }
        });
        Runnable th = new Runnable() {
            @Override
            public void run() {
                try {
                    // The token pair saved from the set-password response is the credential for
                    // the profile request; getAccessToken is not used in this step.
                    AccessToken at = new AccessToken(mTokenKey,mTokenSecret);
                    String userString = AccountAgent.getInstance().getGCUserInfo(mContext, at);
                    
                    // The visitor is removed before the new account becomes current, so if a later
                    // step fails the visitor stays removed; any failure here, including parsing
                    // userString, is wrapped as a NearMeException for the outer catch.
                    try {
                    	// 移除visitor
                    	mAccountManager.removeVisitor();
                        AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(userString);
                        // The mobile number is set as the name to show, remember-password is
                        // turned on, and the account is then saved as the current login.
                        accountInfo.setShowAccountName(mMobile);
                        accountInfo.setTokenKey(at.getToken());
                        accountInfo.setTokenSecret(at.getSecret());
                        accountInfo.setNeedRemPwd(true);// 设置登录时为记住密码
                        mAccountManager.setCurrentLoginAccount(accountInfo, true);
                        MessageUtil.sendOkToHandler(h);
                    } catch (Exception e) {
                        throw new NearMeException(e);
                    }

                } catch (NearMeException e) {
                    e.printStackTrace();
                    Bundle b = new Bundle();
                    String message = null;
                    // Uses the same code mapping as checkToSetPsw, but the text goes under the
                    // message key that this onFailure reads.
                    int code = Util.changeCauseToCode(e);
                    if (code == 1006) {
                        message = e.getMessage();
                        b.putString("statusCode", "" + e.statusCode);
                    } else {
                        message = Util.getStringByCode(code);
                    }
                    b.putString("message", message);
                    MessageUtil.sendFailToHandler(h, b);
                }

            }
        };
        mGCInternal.getExecutorService().execute(th);
    }

	@Override
	public void onBackPressed() {
		// Code 1008 is reported even when a password was already set but startGame had not yet
		// succeeded.
		super.onBackPressed();
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}

}
