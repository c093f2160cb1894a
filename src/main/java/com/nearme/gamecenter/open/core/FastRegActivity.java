/*
 * Runs one-tap phone registration: the user picks or is assigned a SIM slot, the slot's subscriber
 * id (IMSI) is sent by SMS to a server-supplied address, and a confirmed delivery triggers a
 * background request that fetches the new account's mobile number and verify code. A click goes
 * through checkToReg, then sendSMS, which starts a 30-second timeout. SMSReceiver matches the send
 * and delivery broadcasts by a per-instance token and, on delivery, cancels the timeout and calls
 * goToOneKeyReg. That call retries failures and opens the success screen. The loading indicator
 * shown on click is dismissed on every exit path.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.InternalUtils;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.AccountExistAlertDialog;
import com.nearme.gamecenter.open.core.view.ChosePhoneNumDialog;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新快速注册弹出页
 * 
 */
@SuppressLint("NewApi")
public class FastRegActivity extends LogOrRegBaseActivity{
	/**
	 * Static, so all instances share it. It holds the 0-based slot index that is passed both to
	 * the subscriber-id lookup and to the dual-SIM send.
	 */
	public static int mSelectedInd = 0;

	/**
	 * These are compared with the simId that ChosePhoneNumDialog reports: 1 means the first slot
	 * (index 0) and 2 means the second slot (index 1).
	 */
	public static int selectedSIM1 = 1;
	public static int selectedSIM2 = 2;


	
	private LinearLayout mOneKeyRegBtn;
	private RelativeLayout mChangeRegMethordBtn;

	
	/**
	 * Read from the "supportSIM" extra. checkToReg handles 1, 2, 3 and 4; any other value,
	 * including the default 0, shows the not-supported toast.
	 */
	private int mSupportSIMInd = 0;

	private ChosePhoneNumDialog mChoseSimDialog;

	/**
	 * Bound to the main looper and static, so it is shared by instances. It only carries the send
	 * timeout posted by runDelay.
	 */
	static Handler mDelayHandler = new Handler(
			Looper.getMainLooper()) {
	};
	private Runnable delayGetMsgRltRunnable;

	private SMSReceiver mSmsReceiver;

	private AccountExistAlertDialog mAccountExistDialog;


	private Intent it;
	private String sim1NumAddr = null;
	private String sim2NumAddr = null;
	String ACTION_SMS_SEND = "ACTION_SMS_SEND";
	String ACTION_SMS_DELIVERY = "ACTION_SMS_DELIVERY";
	String ACTION_REQUEST_REG_AGAIN = "ACTION_REQUEST_REG_AGAIN";
	private static final String EXTRA_SMS_TOKEN = "sms_token";
	/**
	 * Unique per activity instance. The receiver ignores broadcasts carrying any other token, so
	 * sends made by another instance cannot drive this one.
	 */
	private final String mSmsToken = UUID.randomUUID().toString();
	
	/**
	 * Counts retries of goToOneKeyReg. It is only ever incremented, so the limit of mMaxTryTimes
	 * applies across the whole life of the activity.
	 */
	private int requestTimes = 0;
	private final int mMaxTryTimes = 3;
	private String mSelectedImsi;
	private String mSelectedNumAddr;
	
	/**
	 * Passed as sendSMS's soltType. 0 sends through the default SmsManager; 1 sends through
	 * InternalUtils with an explicit slot index.
	 */
	private int mSingalCardType = 0;//单卡类型
	private int mDoubleCardType = 1;//双卡类型

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_fast_reg"));
		// setFinishOnTouchOutside exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}
		initViews();
		initData();
		// The receiver is registered here, before any click can send an SMS, so no send or
		// delivery result is missed.
		registReceivers();
	}

	/**
	 * 
	 * 初始化view
	 */
	private void initViews() {
		mOneKeyRegBtn = (LinearLayout) findViewById(GetResource
				.getIdResource("nmgc_one_key_reg_root"));
		mChangeRegMethordBtn = (RelativeLayout) findViewById(GetResource
				.getIdResource("nmgc_regist_another_way"));
		mOneKeyRegBtn.setOnClickListener(onClickListener);
		mChangeRegMethordBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化数据，读取支持的sim卡类型
	 */
	private void initData() {
		it = this.getIntent();
		mSupportSIMInd = it.getIntExtra("supportSIM", 0);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The loading indicator is shown before checkToReg runs; each branch that cannot send
			// dismisses it itself.
			if (v.getId() == GetResource.getIdResource("nmgc_one_key_reg_root")) {
				showLoadingSecond(getResources().getString(
						GetResource.getStringResource("nmgc_waiting_hint")));
				checkToReg();
			} else if (v.getId() == GetResource
					.getIdResource("nmgc_regist_another_way")) {
				goAnotherWayReg();
			}
		}
	};

	/**
	 * 切换注册方式
	 */
	private void goAnotherWayReg() {
		Intent it = new Intent();
		it.setClass(mContext, NormalPhoneRegActivity.class);
		// 加入api_id
		it.putExtra("api_id", mApiId);
		startActivity(it);
		finish();

	}

	/**
	 * 快速注册
	 */
	private void checkToReg() {
		// Mode 1 can send only from slot 0. If both slots are empty, it fails. If slot 1 is empty,
		// it sends from slot 0 directly. If both slots are filled, the user chooses, and mSelectCB
		// rejects the second slot.
		if (mSupportSIMInd == 1) {
			if (InternalUtils.checkSIMAbsent(mContext, 0) && InternalUtils.checkSIMAbsent(mContext, 1)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								GetResource.getStringResource("nmgc_sim_absent")),
						Toast.LENGTH_LONG).show();
				dismissLoadingSecond();
			} else {
				sim1NumAddr = it.getStringExtra("sim1NumAddr");
				if (InternalUtils.checkSIMAbsent(mContext, 1)) {
					mSelectedInd = 0;
					sendMsgToCheckNum(mContext, mSelectedInd,sim1NumAddr,mDoubleCardType);
					
				}else {
					showChoseSIMDialog();
				}
				
			}
		} else if (mSupportSIMInd == 2) {
			if (InternalUtils.checkSIMAbsent(mContext, 0) && InternalUtils.checkSIMAbsent(mContext, 1)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								GetResource.getStringResource("nmgc_sim_absent")),
						Toast.LENGTH_LONG).show();
				dismissLoadingSecond();
			} else {
				sim1NumAddr = it.getStringExtra("sim1NumAddr");
				// Mode 2 sends from slot 1 but still uses the address from the sim1NumAddr extra.
				if (InternalUtils.checkSIMAbsent(mContext, 0)) {
					mSelectedInd = 1;
					sendMsgToCheckNum(mContext, mSelectedInd, sim1NumAddr,mDoubleCardType);
				}else {
					showChoseSIMDialog();
				}
			}
		} else if(mSupportSIMInd == 4){
			/***
			 * 单卡：判断sim卡是否缺失，按照服务器下发的通道发送
			 */
			if (InternalUtils.checkSingleSIMAbsent(mContext)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								GetResource.getStringResource("nmgc_sim_absent")),
						Toast.LENGTH_LONG).show();
				dismissLoadingSecond();
			} else {
				sim1NumAddr = it.getStringExtra("sim1NumAddr");
				// In single-card mode, the subscriber id is read without a slot index and the
				// default SmsManager path is used.
				mSelectedImsi = InternalUtils.getSubscriberId(mContext);
				mSelectedNumAddr = sim1NumAddr;
				mSelectedInd = 0;
				sendSMS(mSelectedInd,mSelectedNumAddr, mSelectedImsi, mSingalCardType);
			}
		}else if (mSupportSIMInd == 3) {
			// Both addresses are loaded before the chooser because either slot may be picked.
			sim1NumAddr = it.getStringExtra("sim1NumAddr");
			sim2NumAddr = it.getStringExtra("sim2NumAddr");
			showChoseSIMDialog();
		} else {
			dismissLoadingSecond();
			Toast.makeText(mContext, getResources().getString(GetResource.getStringResource("nmgc_fast_reg_not_support")), Toast.LENGTH_LONG).show();
			
		}

	}

	/**
	 * 开始delay
	 */
	private void runDelay() {
		// A new runnable is created on each send and kept in the field, so the receiver and
		// onDestroy can cancel it. When it fires, it reports failure.
		delayGetMsgRltRunnable = new Runnable() {
			@Override
			public void run() {
				dismissLoadingSecond();
				Toast.makeText(
						mContext,
						getResources().getString(
								GetResource.getStringResource("nmgc_fast_reg_fail")),
						Toast.LENGTH_LONG).show();
			}
		};
		// The 30-second window here matches the 30 * 1000 threshold that SMSReceiver applies to
		// late delivery reports.
		mDelayHandler.postDelayed(delayGetMsgRltRunnable, 30 * 1000);

	}

	/**
	 * 选择卡dialog
	 */
	private void showChoseSIMDialog() {
		if (!isFinishing()) {
			String num1, num2;
			// If either slot reports a blank line number, both entries fall back to generic slot
			// labels, so the two entries never mix a number with a label.
			if (InternalUtils.getLine1Number(mContext, 0).equalsIgnoreCase("")
					|| InternalUtils.getLine1Number(mContext, 1)
							.equalsIgnoreCase("")) {
				num1 = getResources().getString(
						GetResource.getStringResource("nmgc_sim_id_1"));
				num2 = getResources().getString(
						GetResource.getStringResource("nmgc_sim_id_2"));
			} else {
				num1 = InternalUtils.getLine1Number(mContext, 0);
				num2 = InternalUtils.getLine1Number(mContext, 1);
			}
			// The user's choice comes back through mSelectCB.
			mChoseSimDialog = new ChosePhoneNumDialog(
					mContext,
					GetResource
							.getStyleResource("Theme_Dialog_Custom_SwitchAccount"),
					num1, num2);
			mChoseSimDialog.setSelectCB(mSelectCB);
			mChoseSimDialog.show();
		}
	}

	/**
	 * 提示账号已存在dialog
	 */
	private void showAccountExistDialog() {
		// Showing a dialog on a finishing activity would fail, so nothing is shown in that state.
		if (!isFinishing()) {
			mAccountExistDialog = new AccountExistAlertDialog(
					mContext,
					GetResource
							.getStyleResource("Theme_Dialog_Custom_SwitchAccount"));
			mAccountExistDialog
					.setSelectCB(new AccountExistAlertDialog.SelectCB() {

						@Override
						public void onSelected() {
							dismissAccountExistDialog();
						}
					});
			mAccountExistDialog.show();
		}
	}

	/**
	 * 销毁弹框
	 */
	private void dismissAccountExistDialog() {
		if (!isFinishing() && mAccountExistDialog != null) {
			mAccountExistDialog.dismiss();
			mAccountExistDialog = null;
		}
	}

	/**
	 * 
	 * 发送短信获取手机号
	 * @param context
	 * @param which
	 * @param objAddr
	 * @param type 单卡0或双卡1
	 */
	private void sendMsgToCheckNum(Context context, int which,String objAddr,int type) {
		// The chosen slot's IMSI is stored because it is both the SMS body and, later, the "imsi"
		// parameter in goToOneKeyReg.
		mSelectedImsi = InternalUtils.getSubscriberId(context,which);
		sendSMS(which,objAddr, mSelectedImsi,type);
	}

	private ChosePhoneNumDialog.SelectCB mSelectCB = new ChosePhoneNumDialog.SelectCB() {

		@Override
		public void onSelected(int simId) {
			// The dialog's choice is accepted only if the mode supports that slot. For example, in
			// mode 2, choosing simId 1 ends with the not-supported toast, while simId 2 sends from
			// index 1.
			if (mSupportSIMInd == 1) {
				if (simId == selectedSIM1) {
					mSelectedInd = 0;
					sendMsgToCheckNum(mContext, mSelectedInd, sim1NumAddr,mDoubleCardType);
				} else {
					dismissLoadingSecond();
					Toast.makeText(
							mContext,
							getResources().getString(
									GetResource.getStringResource("nmgc_fast_reg_not_support")),
							Toast.LENGTH_LONG).show();
				}
			} else if (mSupportSIMInd == 2) {
				if (simId == selectedSIM2) {
					mSelectedInd = 1;
					sendMsgToCheckNum(mContext, mSelectedInd, sim1NumAddr,mDoubleCardType);
				} else {
					dismissLoadingSecond();
					Toast.makeText(
							mContext,
							getResources().getString(
									GetResource.getStringResource("nmgc_fast_reg_not_support")),
							Toast.LENGTH_LONG).show();
				}
			} else if (mSupportSIMInd == 3) {
				if (simId == selectedSIM1) {
					mSelectedInd = 0;
					sendMsgToCheckNum(mContext, mSelectedInd, sim1NumAddr,mDoubleCardType);
				} else {
					mSelectedInd = 1;
					sendMsgToCheckNum(mContext, mSelectedInd, sim2NumAddr,mDoubleCardType);
				}
			} else {
				dismissLoadingSecond();
				Toast.makeText(
						mContext,
						getResources().getString(
								GetResource.getStringResource("nmgc_fast_reg_not_support")),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registReceivers() {

		mSmsReceiver = new SMSReceiver();

		// Only the two custom actions are listened for. The receiver stays registered until
		// onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_SMS_DELIVERY);
		mFilter.addAction(ACTION_SMS_SEND);
		registerReceiver(mSmsReceiver, mFilter);
	}

	/**
	 * 发送短信
	 * 
	 * @param smsAddress
	 * @param smsBody
	 */
	private void sendSMS(int which,String smsAddress, String smsBody,int soltType) {
		// 开始delay
		runDelay();

		 //短信发送当前时间，用来判断多长时间没返回
        GCInternal.getInstance().saveLongPreByTag("open.msg_send_time",System.currentTimeMillis());
		
		// The message body is the IMSI passed in by the callers, not free text.
		SmsManager smsMag = SmsManager.getDefault();
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		sendIntent.setPackage(getPackageName());
		// The token lets SMSReceiver tell this instance's results from others.
		sendIntent.putExtra(EXTRA_SMS_TOKEN, mSmsToken);
		// PI对象用于发送短信的服务
		PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, sendIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 短信是否被对方接收
		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		deliveryIntent.setPackage(getPackageName());
		deliveryIntent.putExtra(EXTRA_SMS_TOKEN, mSmsToken);
		// This uses the same request code 0 as sendPI but a different action, so the two
		// PendingIntents stay distinct. FLAG_UPDATE_CURRENT refreshes the token extra on a reused
		// one.
		PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		LogUtil.i("fastreg","sending");
		if (soltType == mSingalCardType) {
			// Bodies over 70 characters are split with divideMessage. Each part is sent with the
			// same PendingIntents, so each part can raise its own send and delivery broadcast.
			if (smsBody.length() > 70) {
				ArrayList<String> msgs = smsMag.divideMessage(smsBody);
				for (String msg : msgs) {
					smsMag.sendTextMessage(smsAddress, null, msg, sendPI,
							deliveryPI);
				}
			} else {
				smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI,deliveryPI);
			}
		} else {
			// In dual-SIM mode, the slot index goes to InternalUtils, which does the sending, and
			// the body is not split here.
			InternalUtils.sendTextMessage(which,smsAddress, null, smsBody,
					sendPI, deliveryPI);
		}
	}

	/**
	 * 一键注册
	 */
	private void goToOneKeyReg() {

		// The worker below reports through this handler via sendOkToHandler or sendFailToHandler.
		// Its callbacks decide between the success screen, the account-exists dialog, a retry, or
		// a final error.
		final Handler handler = MessageUtil
				.getCommonHandler(new MessageUtil.CommonHDCallback() {

					@Override
					public void onSuccess(Bundle data) {
						dismissLoadingSecond();

						//跳到注册成功页面
						Intent it = new Intent();
						it.setClass(mContext, OneKeyRegSuccessActivity.class);
						// 加入api_id
						it.putExtra("api_id", mApiId);
						it.putExtra("mobile", data.getString("mobile"));
						it.putExtra("verifyCode", data.getString("verifyCode"));
						it.putExtra("selectedImsi", data.getString("selectedImsi"));
						it.putExtra("bind_to_visitor", data.getBoolean("isVisitor"));
						startActivity(it);
						finish();
					}

					@Override
					public void onFailure(Bundle data) {
						// Result code "9005" means the account already exists and is never
						// retried.
						if (data != null) {
							String rltCode = data
									.getString("resultCode");
							String rltMsg = data.getString("resultMsg");
							// 根据不同返回码来处理
							if ("9005"
									.equalsIgnoreCase(rltCode)) {
								// 账户已存在，弹框提示
								dismissLoadingSecond();
								showAccountExistDialog();
							} else {
								// 其他错误码
								// 少于三次则重试
								if (requestTimes >= mMaxTryTimes) {
									dismissLoadingSecond();
									Toast.makeText(
											mContext,
											rltMsg
													+ "\n"
													+ getResources()
															.getString(
																	GetResource.getStringResource("nmgc_fast_reg_fail")),
											Toast.LENGTH_LONG).show();
								} else {
									requestTimes++;
									goToOneKeyReg();
								}
							}
						}
					}
				});

		// The network call runs on the executor rather than the calling thread. Every outcome is
		// turned into a Bundle for the handler.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Bundle b = new Bundle();
				AccountParams authParam = new AccountParams();
				authParam.add("imsi", mSelectedImsi);
				try {
					String rlt = AccountAgent.getInstance().getOneKeyRegInfo(mContext, getAccessToken(), authParam);
					try {
						JSONObject jsonRlt = new JSONObject(rlt);
						// Only "9003" counts as success. Any other code is forwarded with its
						// message as a failure.
						if ("9003".equalsIgnoreCase(jsonRlt
								.getString("resultCode"))) {
							// return ok
							b.putString("mobile", jsonRlt
									.getString("mobile"));
							b.putString("verifyCode", jsonRlt
									.getString("verifyCode"));
							b.putString("selectedImsi", mSelectedImsi);
							// Any non-null isVisitor value other than false marks the user as a
							// visitor.
							if(jsonRlt.isNull("isVisitor")){
								b.putBoolean("isVisitor", false);
							}
							else{
								b.putBoolean("isVisitor", jsonRlt.optBoolean("isVisitor", true));
							}
							MessageUtil.sendOkToHandler(handler, b);
						} else {
							// return failure
							b.putString("resultMsg",
									jsonRlt.getString("resultMsg"));
							// 返回错误码
							b.putString("resultCode",
									jsonRlt.getString("resultCode"));
							MessageUtil.sendFailToHandler(handler, b);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						b.putString("resultMsg",
								"return type error,not json");
						// 返回错误码
						b.putString("resultCode",
								String.valueOf(1009));
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (NearMeException e) {
					e.printStackTrace();

					// Code 1006 carries the HTTP message and status code. Other codes are turned
					// into text by Util.getStringByCode. In both cases resultCode is the
					// exception's status code.
					int code = Util.changeCauseToCode(e);
					String message = "";
					if (code == 1006) {
						// 返回http错误码
						message = e.getMessage();
						b.putString("statusCode", e.statusCode + "");
					} else {
						// 自定义错误码，转换成字符串再返回
						message = Util.getStringByCode(code);
					}
					b.putString("resultMsg", message);
					// 返回错误码
					b.putString("resultCode",
							String.valueOf(e.getStatusCode()));
					MessageUtil.sendFailToHandler(handler, b);

				}

			}
		};

		// 启动注册线程
		mGCInternal.getExecutorService().execute(r);
	}

	public class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts without an action, or with a foreign token, are dropped before the result
			// code is read.
			String actionName = intent.getAction();
			if (actionName == null
					|| !mSmsToken.equals(intent.getStringExtra(EXTRA_SMS_TOKEN))) {
				return;
			}
			int resultCode = getResultCode();
			if (actionName.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {
				// A successful send only logs. Registration waits for the delivery report.
				case Activity.RESULT_OK:
					Log.i("fastreg", "received ACTION_SMS_SEND_OK");
					break;
				default:
					// A failed send ends the attempt now, so the pending timeout is cancelled to
					// avoid a second failure toast.
					dismissLoadingSecond();
					Toast.makeText(
							mContext,
							getResources()
									.getString(
											GetResource.getStringResource("nmgc_fast_reg_fail_cannot_send")),
							Toast.LENGTH_LONG).show();
					if (mDelayHandler != null) {
						mDelayHandler
								.removeCallbacks(delayGetMsgRltRunnable);
					}
					break;
				}

			} else if (actionName.equals(ACTION_SMS_DELIVERY)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Log.i("fastreg", "received ACTION_SMS_DELIVERY_OK");
					//超时后收到的送达广播不再继续注册
					Long msgSendTime = GCInternal.getInstance().getLongPreByTag("open.msg_send_time");
					// For example, if the send was saved at T and delivery arrives at T+31000,
					// then 31000 is at least 30000. The timeout has already reported failure, so
					// only the loading indicator is cleared. A stored time of 0 skips this check.
					if (System.currentTimeMillis()-msgSendTime >= 30*1000 && 0 != msgSendTime) {
						dismissLoadingSecond();
						break;
					}else{
						if (mDelayHandler != null) {
							mDelayHandler.removeCallbacks(delayGetMsgRltRunnable);
						}
						// The timeout is cancelled before registration starts, so it cannot fire
						// during the request.
						goToOneKeyReg();

					}
					break;
				default:
					dismissLoadingSecond();
					Toast.makeText(
							mContext,
							getResources().getString(GetResource.getStringResource("nmgc_fast_reg_fail")),
							Toast.LENGTH_LONG).show();
					if (mDelayHandler != null) {
						mDelayHandler
								.removeCallbacks(delayGetMsgRltRunnable);
					}
					break;
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Going back reports code 1008 to the API manager for this api id, so the caller gets a
		// failure result.
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008),1008);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregisters the receiver added in onCreate. It also drops the pending timeout so
		// the shared static handler does not run it after destruction.
		unregisterReceiver(mSmsReceiver);
		if (mDelayHandler != null) {
			mDelayHandler.removeCallbacks(delayGetMsgRltRunnable);
		}
	}
}
