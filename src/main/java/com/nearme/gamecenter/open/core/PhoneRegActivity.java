/*
 * Registers a new account by phone number in two on-screen steps, then logs the user in. The first
 * page sends an SMS code and the second sets a password. getPhoneVerifyCode and registByPhone each
 * run their network call on mGCInternal's executor and post the outcome to a main-looper handler,
 * which updates the views. A successful send stores mGetVerifyCodeRusult, and both the "next step"
 * and "start game" actions refuse to proceed until it is set. Success or cancellation is reported
 * to mApiManager under mApiId.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.model.GetVerifyCodeResult;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.MyCoder;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.AccountExistAlertDialog;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONObject;

public class PhoneRegActivity extends LogOrRegBaseActivity {
	
	/**
	 * The two page roots: exactly one is visible, and switching pages only toggles their
	 * visibility.
	 */
	private LinearLayout mViewPhoneRegRoot;
	private LinearLayout mViewSetPswRoot;
	
	private TextView mRegTypeTitle;
	
	private InputBar mPhoneNum;
	private InputBar mVerifyCode;
	private InputBar mSetPsw;
	private RelativeLayout mChangeRegType;
	private Button mGetVerifyCodeBtn;
	
	private TextView  mUsrName;
	private TextView mNextStepBtn;
	
	private TextView mStartGameBtn;
	
	private AccountExistAlertDialog mAccountExistDialog;

	/**
	 * Null until a send-code request returns 1001. It is written on the worker thread just before
	 * the success message is posted, and holds the phone number the code was actually sent to.
	 */
	private GetVerifyCodeResult mGetVerifyCodeRusult = null;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_phone_regist"));
		
		// setFinishOnTouchOutside exists only from Honeycomb onward, hence the version guard and
		// the NewApi suppression; it stops a tap outside the window from closing the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		initViews();
	}

	private void initViews() {

		mGetVerifyCodeBtn = (Button) findViewById(GetResource.getIdResource("get_verify_code"));
		mNextStepBtn = (TextView) findViewById(GetResource.getIdResource("nmgc_next_step"));
		mChangeRegType = (RelativeLayout) findViewById(GetResource.getIdResource("nmgc_regist_another_way"));
		mPhoneNum = (InputBar) findViewById(GetResource.getIdResource("phone_num_input_area"));
		mVerifyCode = (InputBar) findViewById(GetResource.getIdResource("verify_code_input_area"));
		mSetPsw = (InputBar) findViewById(GetResource.getIdResource("set_password_input_area"));

		mStartGameBtn = (TextView) findViewById(GetResource.getIdResource("nmgc_start_game"));
		
		mUsrName = (TextView) findViewById(GetResource.getIdResource("nmgc_user_name"));
		
		//view无渐变过程
		mViewSetPswRoot = (LinearLayout) findViewById(GetResource.getIdResource("set_psw_pager_root"));
		mViewPhoneRegRoot = (LinearLayout) findViewById(GetResource.getIdResource("phone_reg_pager_root"));
		
		// Start on the phone page; the password page appears only after "next step" succeeds.
		mViewPhoneRegRoot.setVisibility(View.VISIBLE);
		mViewSetPswRoot.setVisibility(View.GONE);
		
		mRegTypeTitle = (TextView) findViewById(GetResource.getIdResource("nmgc_regist_title"));
		mRegTypeTitle.setText(GetResource.getStringResource("nmgc_phone_regist"));
		
		// Labels on the three input bars are hidden.
		mPhoneNum.setLabelVisiblity(false);
		mVerifyCode.setLabelVisiblity(false);
		mSetPsw.setLabelVisiblity(false);
		
		mGetVerifyCodeBtn.setOnClickListener(onClickListener);
		mNextStepBtn.setOnClickListener(onClickListener);
		mChangeRegType.setOnClickListener(onClickListener);
		mStartGameBtn.setOnClickListener(onClickListener);
		
		
	}
	
	/**
	 * A single listener serves all four clickable views, dispatching on the view id.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if (view.getId() == GetResource.getIdResource("get_verify_code")) {
				if (isValidPhoneNum(mPhoneNum.getInputText())) {
					//1. 获取验证码
					Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_is_getting_verifycode")), mContext);
					getPhoneVerifyCode(mPhoneNum.getInputText().toString());
				}
			} else if (view.getId() == GetResource.getIdResource("nmgc_next_step")) {
				//2.下一步
				if (isValidPhoneNum(mPhoneNum.getInputText())) {
					// The SMS code is only checked for being non-empty here; the server verifies
					// it during registration, and a 2009 failure returns the user to this page.
					if (!TextUtils.isEmpty(mVerifyCode.getInputText()) && (mGetVerifyCodeRusult !=null )) {
						// Shows the number the code was sent to, which may differ from the field
						// if the user edited it after sending.
						mUsrName.setText(mGetVerifyCodeRusult.phoneNumber);
						mViewPhoneRegRoot.setVisibility(View.GONE);
						mViewSetPswRoot.setVisibility(View.VISIBLE);
					} else {
						Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_please_input_verifyCode")), mContext);
					}
				}

			} else if (view.getId() == GetResource.getIdResource("nmgc_start_game")) {
				//3.开始游戏
				if (isValidPhoneNum(mPhoneNum.getInputText()) ) {
					
					if (!TextUtils.isEmpty(mVerifyCode.getInputText()) && (mGetVerifyCodeRusult !=null )) {
						if (isValidPwd(mSetPsw.getInputText())) {
							// Registers with the stored phone number rather than the current field
							// text, so the account matches the number that received the SMS.
							registByPhone(mGetVerifyCodeRusult.verifyCode,mGetVerifyCodeRusult.phoneNumber,mSetPsw.getInputText().toString());
						}
						
					} else {
						Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_please_input_verifyCode")), mContext);
					}
				}
			} else if (view.getId() == GetResource.getIdResource("nmgc_regist_another_way")) {
				//切换注册方式
				Intent it = new Intent();
				// Passes api_id on so the other registration screen reports to the same caller,
				// then finishes without triggering a failure callback.
				it.setClass(mContext, NormalRegActivity.class);
				it.putExtra("api_id",mApiId);
				startActivity(it);
				finish();
			}
		}
	};
	
	/**
	 * Skipped while finishing, so no dialog is shown on a dying window; the dialog's only callback
	 * closes it.
	 */
	private void showAccountExistDialog() {
		if(!isFinishing()) {
			mAccountExistDialog = new AccountExistAlertDialog(mContext,0);
			mAccountExistDialog.setSelectCB(new AccountExistAlertDialog.SelectCB() {
				
				@Override
				public void onSelected() {
					dismissAccountExistDialog();
				}
			});
			mAccountExistDialog.show();
		}
	}
	
	/**
	 * Clears the reference after dismissing, so a repeated call does nothing.
	 */
	private void dismissAccountExistDialog() { 
		if(!isFinishing()) { 
			if(mAccountExistDialog!=null) {
				mAccountExistDialog.dismiss();
				mAccountExistDialog = null;
			}
		}
	}
	/**
	 * 根据手机号获取验证码
	 */
	protected void getPhoneVerifyCode(final String phoneNum) {
		
		// Runs on the main thread so it can touch views; what 1 means the code was sent, what 0
		// means failure.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				
				Bundle b = msg.getData();
				switch (msg.what) {
					case 1:
						Util.makeToast(getString(GetResource.getStringResource("nmgc_reg_already_send_verifycode")), mContext);
						//前端做防止连续请求操作
						postDelayed(new Runnable() {
							// Countdown state kept in the runnable itself. The first tick runs 1 s
							// after success and shows 60; each tick after that shows one less (59,
							// 58, …) until 1. The next tick finds seconds 0 and re-enables the
							// button, about 61 s after success. The button stays clickable during
							// the first second.
							int i = 60;
							@Override
							public void run() {
								int seconds = i--;
								if (seconds > 0) {
									mGetVerifyCodeBtn.setClickable(false);
									mGetVerifyCodeBtn.setText("" + seconds);
									postDelayed(this, 1000);
								} else {
									mGetVerifyCodeBtn.setClickable(true);
									mGetVerifyCodeBtn.setText(getString(GetResource.getStringResource("nmgc_reg_get_verifycode_again")));
								}
							}
						}, 1000);
				
						break;
						
					case 0:
						if (null != b && b.getString("errorMsg") != null) {
							String errorMsg = b.getString("errorMsg");
							// A message of a single space is treated as "show nothing".
							if (errorMsg != null && !errorMsg.equalsIgnoreCase(" ")) {
								Util.makeToast(errorMsg,mContext);
							}
						} else
							Util.makeToast(
									getString(GetResource.getStringResource("nmgc_reg_unpwd_net_error"))
											, mContext);
						break;
				}
			}
		};
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					
					
					AccountParams accountParams = new AccountParams();
					accountParams.add("mobile", phoneNum);
					// Blocking network call, which is why it runs on the executor thread. Only
					// resultCode 1001 counts as success; any other code forwards resultMsg.
					String result = AccountAgent.getInstance().regBySendCode(mContext,getAccessToken(), accountParams);
					LogUtil.i("NearMeOauth", "##"+result);
					JSONObject rlt = new JSONObject(result);
					String code = rlt.getString("resultCode");
					if (code.equalsIgnoreCase("1001")) {
						// Only the server's verifyCode and the phone number are kept; the other
						// constructor fields are left empty.
						mGetVerifyCodeRusult = new GetVerifyCodeResult("",rlt.getString("verifyCode"),"",phoneNum,code);
						MessageUtil.sendOkToHandler(handler);
					} else {
						Bundle b = new Bundle();
						b.putString("errorMsg",rlt.getString("resultMsg"));
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					// A NearMeException with status -1 or no message gets the generic
					// network-error text. Other exceptions, such as a JSON parse error, send a
					// bundle with no errorMsg, which the handler turns into the net-error toast.
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						if (exception.statusCode == -1 || exception.errorMsg == null) {
							b.putInt("errorCode", exception.statusCode);
							b.putString("errorMsg",
									getString(GetResource.getStringResource("nmgc_global_networkerror")));
						} else {
							b.putInt("errorCode", exception.statusCode);
							b.putString("errorMsg", exception.errorMsg);
						}
					}
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
			
		};
		mGCInternal.getExecutorService().execute(r);
	
	}
	
	private void registByPhone(final String verifyCode,final String phoneNumber,final String psw) {
		// The loading indicator is dismissed in both handler callbacks, so every path through the
		// worker must post exactly one message.
		showLoading(getString(GetResource.getStringResource("nmgc_reg_waiting")));
		Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			
			@Override
			public void onSuccess(Bundle data) {
				dismissLoading();
				mApiManager.triggerSuccess(mApiId,Util.getStringByCode(1001),1001);
				AnalyticUtil.onEvent(mContext, "EVENT_REG_TYPE", "EVENT_REG_TYPE_PHONE");
				finish();
			}
			
			@Override
			public void onFailure(Bundle data) {
				
				dismissLoading();
				if (data != null && data.getString("errorMsg") != null) {
					
					// errorCode defaults to 0 when absent, matching neither special case below.
					int errorCode = data.getInt("errorCode");
					String errorMsg = data.getString("errorMsg");
					if (errorMsg != null && !errorMsg.equalsIgnoreCase(" ")) {
						Util.makeToast(errorMsg, mContext);
					}
					
					// 2009 sends the user back to the phone page to re-enter the code. 3004 opens
					// the account-exists dialog. Any other code only shows the toast.
					if (2009 == errorCode) {
						//1.验证码验证失败
						mViewSetPswRoot.setVisibility(View.GONE);
						mViewPhoneRegRoot.setVisibility(View.VISIBLE);
					} else if (3004 == errorCode) {
						//用户存在
						showAccountExistDialog();
					}
				} else {
					Util.makeToast(getString(
							GetResource.getStringResource("nmgc_reg_unpwd_net_error"))
							, mContext);
				}
			}
		});
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// The password is encoded together with the phone number, and the ciphertext
					// is computed over phone + encoded password. The server receives the encoded
					// password, never the plain one.
					String pwdEnc = MyCoder.encryptPwd(phoneNumber, psw);
					
					String ciphertext = MyCoder.encryptCertification(phoneNumber + pwdEnc);
					
					AccountParams accountParams = new AccountParams();
					accountParams.add("mobile", phoneNumber);
					accountParams.add("pwd", pwdEnc);
					accountParams.add("ciphertext", ciphertext);
					// Sends both the server-issued verifyCode from the send step and the SMS code
					// the user typed.
					accountParams.add("verifycode", mGetVerifyCodeRusult.verifyCode);
					accountParams.add("smsCode", mVerifyCode.getInputText().toString());
					String result = AccountAgent.getInstance().checkCodeAndReg(mContext,getAccessToken(),accountParams);
					JSONObject rlt = new JSONObject(result);
					String code = rlt.getString("resultCode"); 
					String errorMsg = rlt.getString("resultMsg"); 

					if (code.equalsIgnoreCase("1001")) {
						//手动登录
						String accessToken = AccountAgent.getInstance().getXauthAccessToken(mContext, phoneNumber, psw);
						AccessToken at = new AccessToken(accessToken);
						String userString = AccountAgent.getInstance().getGCUserInfo(mContext, at);
						try {
							AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(userString);
							accountInfo.setTokenKey(at.getToken());
							accountInfo.setTokenSecret(at.getSecret());
							accountInfo.setNeedRemPwd(true);
							mAccountManager.setCurrentLoginAccount(accountInfo, true);
							LogUtil.i("NearMeOauth", "##手机号注册方式登录成功");
							MessageUtil.sendOkToHandler(handler);
						} catch (Exception e) {
							// Failures while building or saving the account are wrapped so the
							// outer catch turns them into a failure message instead of leaving the
							// loading indicator up.
							throw new NearMeException(e);
						}
					} else {
						Bundle b = new Bundle();
						// A non-numeric resultCode throws here and lands in the outer catch as a
						// generic failure.
						b.putInt("errorCode", Integer.parseInt(code));
						b.putString("errorMsg", errorMsg);
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						if (exception.statusCode == -1 || exception.errorMsg == null) {
							b.putInt("errorCode", exception.statusCode);
							b.putString("errorMsg", "网络异常");
						} else {
							b.putInt("errorCode", exception.statusCode);
							b.putString("errorMsg", exception.errorMsg);
						}
					}
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
			
		};
		mGCInternal.getExecutorService().execute(r);
		
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back cancels the flow, reporting failure 1008 to the caller waiting on mApiId.
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
		dismissAccountExistDialog();
	}
}
