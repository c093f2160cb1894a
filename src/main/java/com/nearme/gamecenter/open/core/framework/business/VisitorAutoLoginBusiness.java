/*
 * Registers or re-logs-in the device's visitor account on a worker thread from GCInternal's
 * executor and reports the outcome on the main thread. The worker sends the IMEI to
 * AccountAgent.regVisitor, parses the reply into an AccessToken and logs it in through
 * GCInternal's account manager. Success reaches the callback as code 1001 with its text. A
 * NearMeException is turned into a code and a message and passed to both ApiManager.triggerFailure
 * and the callback. The handler is created before the task is submitted because the runnable
 * captures it to post its result.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

/**
 * Registers (or logs in again) this device's visitor account, by its imei, and makes it current.
 */
public class VisitorAutoLoginBusiness {

	private final ApiCallback mCallback;
	private final ApiManager mApiManager;
	private final Activity mActivity;
	private final int mApiId;

	public VisitorAutoLoginBusiness(ApiCallback callback, ApiManager apiManager, Activity activity, int apiId) {
		mCallback = callback;
		mApiManager = apiManager;
		mActivity = activity;
		mApiId = apiId;
	}

	public void executeSelf() {
		// Bound to the main looper by MessageUtil, so both callbacks run on the UI thread
		// whichever thread posts.
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				mCallback.onSuccess(Util.getStringByCode(1001), 1001);
			}

			@Override
			public void onFailure(Bundle data) {
				// The "code" and "msg" keys are the ones the worker puts in its failure bundle
				// below.
				int code = data.getInt("code");
				mApiManager.triggerFailure(mApiId, data.getString("msg"), code);
				mCallback.onFailure(data.getString("msg"), code);
			}
		});
		final GCInternal gc = GCInternal.getInstance();
		gc.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					AccountParams params = new AccountParams();
					params.add("imei", com.nearme.oauth.util.Util.getPhoneImei(mActivity));
					// No account exists yet, so the call is unsigned by a user token; the reply
					// body is read by AccessToken as oauth_token and oauth_token_secret pairs.
					gc.getAccountManager().login(
							new AccessToken(AccountAgent.getInstance().regVisitor(mActivity, null, params)), null);
					MessageUtil.sendOkToHandler(handler);
				} catch (NearMeException e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					// A server error (any statusCode but -1) gives 1006 with the server's
					// errorMsg; an IOException cause gives 1004 with the network text from
					// getStringByCode.
					b.putInt("code", Util.changeCauseToCode(e));
					b.putString("msg", Util.getMessage(e));
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
		});
	}
}
