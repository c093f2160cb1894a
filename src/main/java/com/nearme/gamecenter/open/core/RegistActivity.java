/*
 * Registration router with no layout of its own. While a waiting dialog shows, a worker sends the
 * SIM subscriber ids to the server and reads back whether one-key registration serves them. A
 * non-zero "supportSIM" opens FastRegActivity with supportSIM and both number fields as extras.
 * Zero, or any exception on the way, opens PhoneRegActivity. Both paths pass the same api_id on
 * through start and close this screen.
 */
package com.nearme.gamecenter.open.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.InternalUtils;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONObject;

/**
 * Registration entry: one-key registration by SMS where the server serves these SIM cards,
 * registration by phone number otherwise.
 */
public class RegistActivity extends LogOrRegBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoading(getString(GetResource.getStringResource("nmgc_waiting_hint")));
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				Intent it = new Intent(mContext, FastRegActivity.class);
				it.putExtras(data);
				start(it);
			}

			@Override
			public void onFailure(Bundle data) {
				start(new Intent(mContext, PhoneRegActivity.class));
			}
		});
		mGCInternal.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					AccountParams params = new AccountParams();
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// A phone reporting two SIM slots sends both ids as "imsi1" and "imsi2"; one
					// slot sends a single "imsi".
					if (tm.getPhoneCount() > 1) {
						params.add("imsi1", InternalUtils.getSubscriberId(mContext, 0));
						params.add("imsi2", InternalUtils.getSubscriberId(mContext, 1));
					} else {
						params.add("imsi", InternalUtils.getSubscriberId(mContext));
					}
					JSONObject rlt = new JSONObject(
							AccountAgent.getInstance().getOneKeyRegChannel(mContext, getAccessToken(), params));
					Bundle b = new Bundle();
					b.putInt("supportSIM", rlt.getInt("supportSIM"));
					b.putString("sim1NumAddr", rlt.optString("sim1NumAddr"));
					b.putString("sim2NumAddr", rlt.optString("sim2NumAddr"));
					// For example, supportSIM 2 goes to fast registration and 0 goes to phone
					// registration; the phone path ignores the bundle.
					if (rlt.getInt("supportSIM") != 0) {
						MessageUtil.sendOkToHandler(handler, b);
					} else {
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageUtil.sendFailToHandler(handler, new Bundle());
				}
			}
		});
	}

	private void start(Intent it) {
		// The waiting dialog is dismissed before the screen finishes.
		dismissLoading();
		it.putExtra("api_id", mApiId);
		startActivity(it);
		finish();
	}
}
