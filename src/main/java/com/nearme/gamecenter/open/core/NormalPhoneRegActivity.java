/*
 * Runs a two-way registration screen: one path takes a user name and password, the other takes a
 * phone number, an SMS code and then a password. A ViewPager holds the name page and the phone
 * page, and a separate set-password panel replaces the pager once a code has been requested and
 * typed in. The phone path needs this call order: get verify code, then the phone register button,
 * then start game. Each network call runs as a Runnable on mGCInternal's executor and reports back
 * through a Handler. Success stores the account as the current login, reports 1001 to mApiManager
 * and finishes. mGetVerifyCodeRusult is written by the code request and read by later clicks and
 * by registByPhone.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.model.GetVerifyCodeResult;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * mContext, mApiManager, mApiId, mAccountManager, mGCInternal, the loading dialog, getAccessToken
 * and the isValid* checks are not declared here, so they are inherited through
 * LogOrRegBaseActivity.
 */
public class NormalPhoneRegActivity extends LogOrRegBaseActivity {
	/**
	 * Exactly one of these two roots is visible at a time. The click listener swaps them, and so
	 * does error 2009 in registByPhone.
	 */
	private LinearLayout mViewPagerRoot = null;
	private LinearLayout mViewSetPswRoot = null;
	private TextView mNormalRegInd;
	private TextView mPhoneRegInd;
	private TextView mStartGameBtn;
	private ViewPager mViewPager;
	private InputBar passWord;
	private List<View> mViewList;
	private TextView mRegTypeTitle;
	private View mViewNick, mViewPhone;
	private InputBar nick;
	private TextView mUsrNameRegistBtn, mPhoneNumRegistBtn;
	private Button mGetVerifyCodeBtn;
	private InputBar mPhoneNum, mVerifyCode;
	private InputBar mSetPsw;
	private TextView mUsrName;

	/**
	 * Stays null until a code request returns resultCode 1001. It is written on a worker thread,
	 * and both the phone register click and the start game click refuse to go on while it is null.
	 */
	private GetVerifyCodeResult mGetVerifyCodeRusult;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource
				.getLayoutResource("normal_phone_reg_layout"));
		// setFinishOnTouchOutside only exists from API 11, so older devices skip it. It stops a
		// touch outside the window from finishing the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		initViews();
		initViewPager();
	}

	private void initViews() {
		mNormalRegInd = (TextView) findViewById(GetResource
				.getIdResource("usr_name_reg"));
		mPhoneRegInd = (TextView) findViewById(GetResource
				.getIdResource("phone_num_reg"));
		mViewSetPswRoot = (LinearLayout) findViewById(GetResource
				.getIdResource("set_psw_pager_root"));
		mViewPagerRoot = (LinearLayout) findViewById(GetResource
				.getIdResource("reg_view_pager_root"));
		// The screen always opens on the pager, with the set-password panel hidden.
		mViewPagerRoot.setVisibility(View.VISIBLE);
		mViewSetPswRoot.setVisibility(View.GONE);
		// The indexes 0 and 1 match the order in which initViewPager adds the name page and then
		// the phone page.
		mNormalRegInd.setOnClickListener(new MyOnClickListener(0));
		mPhoneRegInd.setOnClickListener(new MyOnClickListener(1));
		mStartGameBtn = (TextView) findViewById(GetResource
				.getIdResource("nmgc_start_game"));
		mStartGameBtn.setOnClickListener(onClickListener);
		mUsrName = (TextView) findViewById(GetResource
				.getIdResource("nmgc_user_name"));
		mRegTypeTitle = (TextView) findViewById(GetResource
				.getIdResource("nmgc_regist_title"));
		mRegTypeTitle.setText(GetResource
				.getStringResource("nmgc_phone_regist"));
	}

	/**
	 * One listener serves every button and dispatches on the view id. The ids are looked up at
	 * runtime through GetResource, so this is an if-chain rather than a switch on constants.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == GetResource.getIdResource("account_register_usr")) {
				if (!isValidUserName(nick.getInputText())) {
					return;
				}
				if (!isValidPwd(passWord.getInputText())) {
					return;
				}
				// Network state is checked up front only on the name path; the phone path finds
				// out about failures from the request itself.
				if (!NetUtil.isNetWorkOk(mContext)) {
					Util.makeToast(getString(GetResource
							.getStringResource("nmgc_reg_unpwd_net_error")),
							mContext);
				} else {
					completeUsrPwdReg(nick.getInputText().toString(), passWord
							.getInputText().toString());
				}

			} else if (v.getId() == GetResource
					.getIdResource("get_verify_code")) {
				if (!isValidPhoneNum(mPhoneNum.getInputText())) {
					return;
				} else {
					Util.makeToast(
							getString(GetResource
									.getStringResource("nmgc_reg_is_getting_verifycode")),
							mContext);
					// The request is asynchronous, so this toast appears before any result; the
					// outcome comes back through the Handler built in getPhoneVerifyCode.
					getPhoneVerifyCode(mPhoneNum.getInputText().toString());
				}
			} else if (v.getId() == GetResource
					.getIdResource("account_register_phone")) {
				if (!isValidPhoneNum(mPhoneNum.getInputText())) {
					return;
				} else {
					// Moving to the password panel only checks that some code was typed and that a
					// request succeeded. The typed code is first checked by the server inside
					// registByPhone.
					if (TextUtils.isEmpty(mVerifyCode.getInputText())
							|| (mGetVerifyCodeRusult == null)) {
						Util.makeToast(
								getString(GetResource
										.getStringResource("nmgc_reg_please_input_verifyCode")),
								mContext);
					} else {
						// Shows the number that the code was sent to, not whatever the phone field
						// holds now.
						mUsrName.setText(mGetVerifyCodeRusult.phoneNumber);
						mViewPagerRoot.setVisibility(View.GONE);
						mViewSetPswRoot.setVisibility(View.VISIBLE);
					}
				}
			} else if (v.getId() == GetResource
					.getIdResource("nmgc_start_game")) {
				// Start game checks the phone field and the code again before it reads mSetPsw,
				// because it is the last step before the request is sent.
				if (isValidPhoneNum(mPhoneNum.getInputText())) {
					if (TextUtils.isEmpty(mVerifyCode.getInputText())
							|| (mGetVerifyCodeRusult == null)) {
						Util.makeToast(
								getString(GetResource
										.getStringResource("nmgc_reg_please_input_verifyCode")),
								mContext);
					} else {
						if (isValidPwd(mSetPsw.getInputText())) {
							registByPhone(mGetVerifyCodeRusult.verifyCode,
									mGetVerifyCodeRusult.phoneNumber,
									mSetPsw.getInputText().toString());
						}
					}
				}
			}
		}
	};

	/**
	 * Must run after initViews, because the page change listener recolors mNormalRegInd and
	 * mPhoneRegInd. The pages are inflated with no parent, and the adapter attaches them.
	 */
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(GetResource
				.getIdResource("vPager"));
		mViewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		mViewNick = inflater.inflate(GetResource
				.getLayoutResource("normal_reg_viewpager_layout"), null);
		mViewPhone = inflater.inflate(GetResource
				.getLayoutResource("phone_reg_viewpager_layout"), null);
		mUsrNameRegistBtn = (TextView) mViewNick
				.findViewById(GetResource.getIdResource("account_register_usr"));
		mPhoneNumRegistBtn = (TextView) mViewPhone
				.findViewById(GetResource
						.getIdResource("account_register_phone"));
		mGetVerifyCodeBtn = (Button) mViewPhone.findViewById(GetResource
				.getIdResource("get_verify_code"));
		mUsrNameRegistBtn.setOnClickListener(onClickListener);
		mPhoneNumRegistBtn.setOnClickListener(onClickListener);
		mGetVerifyCodeBtn.setOnClickListener(onClickListener);

		// set input_bar
		nick = (InputBar) mViewNick.findViewById(GetResource
				.getIdResource("account_input_area"));
		passWord = (InputBar) mViewNick.findViewById(GetResource
				.getIdResource("password_input_area"));
		mPhoneNum = (InputBar) mViewPhone.findViewById(GetResource
				.getIdResource("phone_num_input_area"));
		mVerifyCode = (InputBar) mViewPhone.findViewById(GetResource
				.getIdResource("verify_code_input_area"));
		// The set-password field is looked up in the activity layout rather than in either page,
		// because it belongs to the separate panel.
		mSetPsw = (InputBar) findViewById(GetResource
				.getIdResource("set_password_input_area"));
		mSetPsw.setLabelVisiblity(false);

		nick.setLabelVisiblity(false);
		passWord.setLabelVisiblity(false);
		mPhoneNum.setLabelVisiblity(false);
		mVerifyCode.setLabelVisiblity(false);
		mViewList.add(mViewNick);
		mViewList.add(mViewPhone);
		// The adapter always reports two pages, so this list must hold both views in this order.
		mViewPager.setAdapter(new ViewAdapter(mViewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}

	/**
	 * Registers by user name and password, logs the new account in, and closes the screen. The
	 * loading dialog is shown before the work is queued, and each handler callback dismisses it.
	 */
	protected void completeUsrPwdReg(final String name, final String pwd) {
		Handler handler = MessageUtil
				.getCommonHandler(new MessageUtil.CommonHDCallback() {
					@Override
					public void onSuccess(Bundle b) {
						dismissLoading();
						mApiManager.triggerSuccess(mApiId,
								Util.getStringByCode(1001),
								1001);

						AnalyticUtil.onEvent(mContext,
								"EVENT_REG_TYPE",
								"EVENT_REG_TYPE_NORMAL");
						finish();
					}

					@Override
					public void onFailure(Bundle b) {
						dismissLoading();
						if (b != null) {
							// Error 3002 gets a fixed resource message. Any other code shows the
							// text that the worker put in the bundle.
							int errorCode = b.getInt("errorCode");
							if (errorCode == 3002) { // 3002: 用户名已注册
								Util.makeToast(
										getString(GetResource
												.getStringResource("nmgc_reg_unpwd_username_exist")),
										mContext);
							} else {
								String errorMsg = b.getString("errorMsg");
								Util.makeToast(errorMsg, mContext);
							}

						} else {
							// A null bundle is treated as a network failure.
							Util.makeToast(
									getString(GetResource
											.getStringResource("nmgc_reg_unpwd_net_error")),
									mContext);
						}
					}
				});
		showLoading(getString(GetResource
				.getStringResource("nmgc_reg_waiting")));

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The password is encoded together with the name, and the certification value
					// is computed over name plus encoded password. The server receives both
					// values, never the raw password.
					String pwdEnc = MyCoder.encryptPwd(name, pwd);
					String ciphertext = MyCoder.encryptCertification(name
							+ pwdEnc);
					AccountParams accountParams = new AccountParams();
					accountParams.add("x_auth_username", name);
					accountParams.add("x_auth_password", pwdEnc);
					accountParams.add("ciphertext", ciphertext);

					// The registration response is parsed as a token. That token is then used to
					// fetch the user profile that builds the stored account.
					String result = AccountAgent.getInstance().regByPwd(
							mContext, getAccessToken(), accountParams);

					AccessToken at = new AccessToken(result);
					
					String userString = AccountAgent.getInstance().getGCUserInfo(
							mContext, at);
					
					// Any failure while building or saving the account is wrapped in a
					// NearMeException, so the outer catch reports it with a status code and a
					// message.
					try {
						AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(userString);
						accountInfo.setTokenKey(at.getToken());
						accountInfo.setTokenSecret(at.getSecret());
						accountInfo.setNeedRemPwd(true);
						// The account is marked to remember its password and is made the current
						// login before success is signalled.
						mAccountManager.setCurrentLoginAccount(accountInfo,
								true);
						LogUtil.i("NearMeOauth", "##"
								+ "用户名注册方式登录成功");
                        MessageUtil.sendOkToHandler(handler);
					} catch (Exception e) {
						throw new NearMeException(e);
					}
				} catch (Exception e) {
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
		mGCInternal.getExecutorService().execute(r);
	}

	/**
	 * Asks the server to send an SMS code to phoneNum. The handler runs on the main looper, so it
	 * can touch views directly and post the countdown.
	 */
	protected void getPhoneVerifyCode(final String phoneNum) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				switch (msg.what) {
				case 0:
					// A message that is a single space is shown as no toast at all. A missing
					// message falls back to the network error text.
					if (b != null && b.getString("errorMsg") != null) {
						String errorMsg = b.getString("errorMsg");
						if (!errorMsg.equalsIgnoreCase(" ")) {
							Util.makeToast(errorMsg, mContext);
						}
					} else {
						Util.makeToast(getString(GetResource
								.getStringResource("nmgc_reg_unpwd_net_error")),
								mContext);
					}
					break;
				case 1:
					Util.makeToast(
							getString(GetResource
									.getStringResource("nmgc_reg_already_send_verifycode")),
							mContext);
					// 60-second countdown before the code can be requested again
					Runnable r = new Runnable() {
						// Countdown trace: the first tick comes 1 s after success, shows 60 and
						// disables the button. Ticks follow each second down to 1, and the 61st
						// tick, where i reaches 0, re-enables the button with the "get again"
						// text. Until the first tick, the button can still be clicked.
						int i = 60;

						@Override
						public void run() {
							int seconds = i--;
							if (seconds > 0) {
								mGetVerifyCodeBtn.setClickable(false);
								mGetVerifyCodeBtn.setText(seconds + "");
								// The Runnable reposts itself on the same main-looper handler, so
								// every tick runs on the UI thread.
								postDelayed(this, 1000);
							} else {
								mGetVerifyCodeBtn.setClickable(true);
								mGetVerifyCodeBtn.setText(getString(GetResource
										.getStringResource("nmgc_reg_get_verifycode_again")));
							}
						}
					};
					postDelayed(r, 1000);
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

					String result = AccountAgent.getInstance().regBySendCode(
							mContext, getAccessToken(), accountParams);
					LogUtil.i("NearMeOauth", "##" + result);
					JSONObject rlt = new JSONObject(result);
					String code = rlt.getString("resultCode");
					// Only resultCode "1001" counts as success. The result keeps the server's
					// verifyCode together with the number that was requested.
					if (code.equalsIgnoreCase("1001")) {
						mGetVerifyCodeRusult = new GetVerifyCodeResult("",
								rlt.getString("verifyCode"), "", phoneNum, code);
						MessageUtil.sendOkToHandler(handler);
					} else {
						Bundle b = new Bundle();
						b.putString("errorMsg", rlt.getString("resultMsg"));
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						// A status of -1 or a missing message is reported as the generic network
						// error string. Other NearMeExceptions pass their own code and message on.
						if (exception.statusCode == -1
								|| exception.errorMsg == null) {
							b.putInt("errorCode", exception.statusCode);
							b.putString("errorMsg", getString(GetResource
									.getStringResource("nmgc_global_networkerror")));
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

	/**
	 * Sends the phone number, the encoded password and both codes. On a server success it logs in
	 * with the phone number and raw password, then stores the account.
	 */
	private void registByPhone(final String verifyCode,
			final String phoneNumber, final String psw) {
		showLoading(getString(GetResource
				.getStringResource("nmgc_reg_waiting")));
		Handler handler = MessageUtil
				.getCommonHandler(new MessageUtil.CommonHDCallback() {
					@Override
					public void onSuccess(Bundle b) {
						dismissLoading();
						mApiManager.triggerSuccess(mApiId,
								Util.getStringByCode(1001),
								1001);

						AnalyticUtil.onEvent(mContext,
								"EVENT_REG_TYPE",
								"EVENT_REG_TYPE_PHONE");
						finish();
					}

					@Override
					public void onFailure(Bundle b) {
						dismissLoading();
						if (b != null && b.getString("errorMsg") != null) {
							int errorCode = b.getInt("errorCode");
							String errorMsg = b.getString("errorMsg");
							if (!errorMsg.equalsIgnoreCase(" ")) {
								Util.makeToast(errorMsg, mContext);
							}
							// Error 2009 hides the password panel and brings the pager back, so
							// the user can redo the phone and code step.
							if (2009 == errorCode) {
								mViewSetPswRoot.setVisibility(View.GONE);
								mViewPagerRoot.setVisibility(View.VISIBLE);
							}
						} else {
							Util.makeToast(
									getString(GetResource
											.getStringResource("nmgc_reg_unpwd_net_error")),
									mContext);
						}
					}
				});
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Bundle b;
				try {
					// Uses the same encoding as the name path, with the phone number in place of
					// the user name.
					String pwdEnc = MyCoder.encryptPwd(phoneNumber, psw);
					String ciphertext = MyCoder.encryptCertification(phoneNumber
							+ pwdEnc);

					AccountParams accountParams = new AccountParams();
					accountParams.add("mobile", phoneNumber);
					accountParams.add("pwd", pwdEnc);
					accountParams.add("ciphertext", ciphertext);
					// The server-issued verifyCode comes from the stored result, while smsCode is
					// whatever the user typed. That field is read here on the worker thread.
					accountParams.add("verifycode",
							mGetVerifyCodeRusult.verifyCode);
					accountParams.add("smsCode", mVerifyCode.getInputText()
							.toString());
					String result = AccountAgent.getInstance()
							.checkCodeAndReg(mContext, getAccessToken(),
									accountParams);
					JSONObject rlt = new JSONObject(result);
					String code = rlt.getString("resultCode");
					String errorMsg = rlt.getString("resultMsg");
					if (code.equalsIgnoreCase("1001")) {// 成功
						// A separate token request with phone number and password logs the user
						// in; the registration response itself only supplies a result code and
						// message.
						String accessToken = AccountAgent.getInstance()
								.getXauthAccessToken(mContext, phoneNumber,
										psw);
						AccessToken at = new AccessToken(accessToken);

						String userString = AccountAgent.getInstance()
								.getGCUserInfo(mContext, at);

						try {
							AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo(
									userString);
							accountInfo.setTokenKey(at.getToken());
							accountInfo.setTokenSecret(at.getSecret());
							accountInfo.setNeedRemPwd(true);
							mAccountManager.setCurrentLoginAccount(accountInfo,
									true);
							LogUtil.i("NearMeOauth", "##"
									+ "手机号注册方式登录成功");
		                    MessageUtil.sendOkToHandler(handler);
						} catch (Exception e) {
							throw new NearMeException(e);
						}
					} else {
						b = new Bundle();
						// A resultCode that is not numeric makes parseInt throw. The catch below
						// then sends an empty bundle, which onFailure shows as the network error
						// toast.
						b.putInt("errorCode", Integer.parseInt(code));
						b.putString("errorMsg", errorMsg);
						MessageUtil.sendFailToHandler(handler, b);
					}
				} catch (Exception e) {
					e.printStackTrace();
					b = new Bundle();
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						if (exception.statusCode == -1
								|| exception.errorMsg == null) {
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

	/**
	 * Pages are keyed by their own View. instantiateItem attaches the list entry and returns it,
	 * and isViewFromObject matches by identity. getCount is fixed at 2 whatever the list size.
	 */
	public class ViewAdapter extends PagerAdapter {

		// viewpager中的组件数量
		@Override
		public int getCount() {
			return 2;
		}

		// 滑动切换的时候销毁当前的组件
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view by position from the list; that is the same view as object, because
			// instantiateItem returned the view itself.
			container.removeView(mListViews.get(position));
		}

		// 每次滑动的时候生成的组件
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return (view == obj);
		}

		private List<View> mListViews; // 界面列表

		public ViewAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
	}

	/**
	 * Only page selection does anything here. The selected tab turns orange (255,102,0) and the
	 * other one grey (88,88,88).
	 */
	public class PagerChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mNormalRegInd.setTextColor(Color.rgb(255, 102, 0));
				mPhoneRegInd.setTextColor(Color.rgb(88, 88, 88));
			} else {
				mPhoneRegInd.setTextColor(Color.rgb(255, 102, 0));
				mNormalRegInd.setTextColor(Color.rgb(88, 88, 88));
			}
		}
	}

	/**
	 * Tapping a tab label moves the pager to that page, and the page change listener then recolors
	 * the labels.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * super.onBackPressed finishes the screen, and the caller is then told the flow ended with
	 * code 1008 rather than a registration.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008),
				1008);
	}
}
