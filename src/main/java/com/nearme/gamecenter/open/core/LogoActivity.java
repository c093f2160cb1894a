/*
 * Runs the splash-screen login flow. After a one-second delay it may warn about a test app key,
 * then auto-logs in a saved account, looks up an account by uid, or falls back to a
 * visitor-registration check. Control passes between the main-thread handlers mHandler and
 * mLoginHandler and a background executor task. Every path ends in triggerFinishOK, in
 * triggerFailure, or in a back-press failure reported through mApiManager; triggerFinishOK may
 * first show a once-a-day bind or complete-info dialog for visitor accounts. The static
 * AnalyticUtil.REGISTER_STEP string is shared across these steps: it is built up as "1", then
 * "1-2" or a "-3" suffix, and is cleared after it is sent.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.business.ReLoginBusiness;
import com.nearme.gamecenter.open.core.framework.business.VisitorAutoLoginBusiness;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.AutoLoginDialog;
import com.nearme.gamecenter.open.core.view.MyAlertDialog;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Suppresses lint for the anonymous Handler subclasses held in fields and for the toUpperCase call
 * without a locale in checkNeedForceBindDialog.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class LogoActivity extends LogOrRegBaseActivity {
    
    // Message codes for mHandler; TRY_GET_ACCOUNT_BY_USER_CENTER is the reply expected after
    // tryGetAccountByUC hands mHandler to getLoginFromUCOrOther, with a boolean "result_tag" in
    // its data.
    public static final int TRY_GET_ACCOUNT_BY_USER_CENTER = 3;
    
    public static final int VISTOR_REGISTER = 2;
    
    public static final int DO_LOGIN = 1;
    
    public static final int SHOW_WARNING_TEST_APPKEY = 0;
    
    public static final  String T_NEED_ALWAYS_SHOW_ACCOUNT_DIA =  "need_always_show_account_dia";
    
    // Main-thread dispatcher for the splash flow; messages that arrive once finish() has begun are
    // dropped, so no dialog or activity is started from a closing screen.
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case TRY_GET_ACCOUNT_BY_USER_CENTER:
                if (msg.getData() != null) {
                    // A true result_tag means an account was found: the step string becomes e.g.
                    // "1-2", is reported and cleared, and the flow finishes OK; false or missing
                    // data falls back to the visitor check.
                    if (msg.getData().getBoolean("result_tag", false)) {
                        AnalyticUtil.REGISTER_STEP += "-" + "2";  
                        AnalyticUtil.onEvent(mContext, "GC_SDK_REGISTER_TEST", AnalyticUtil.REGISTER_STEP);
                        AnalyticUtil.REGISTER_STEP = "";
                        triggerFinishOK();
                    } else {
                        checkNeedRegVisitor(null);
                    }
                } else { 
                    checkNeedRegVisitor(null);
                }
                break;
            case VISTOR_REGISTER:
                visitorReg();
                break;
            case SHOW_WARNING_TEST_APPKEY: 
                warningTestAppKey();
                break;
            }
        }
        
        
    };
    // Replaced on each doLogin call and bound to the main looper; it also carries
    // delayLoginRunnable, so onDestroy and mSwitchCB can cancel the pending check through it.
    private Handler mLoginHandler; 
    private Runnable delayLoginRunnable;
    // Back-press count: the first two presses only show toasts, and only the third leaves the
    // screen.
    private AtomicInteger mBackPressCount = new AtomicInteger(0);
    private AutoLoginDialog autoDialog;
    
    private TextView mAlertTitle, mAlertContent, mAlertLeftBtn, mAlertRightBtn;
    
    
    // Shared by the visitor-registration and account-chooser businesses; the apiId of a failure
    // selects the error text and code passed on.
    private final ApiCallback apiCallback = new ApiCallback() { 
        @Override
        public void onSuccess(String content, int apiId) {
            triggerFinishOK();
        }
        
        @Override
        public void onFailure(String content, int apiId) {
            triggerFailure(apiId);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);  
        // Full screen is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The portrait or landscape layout is picked from the global orientation setting.
        if (GameCenterSettings.isOritationPort) {
            setContentView(GetResource.getLayoutResource("nmgc_logo_all"));
        } else {
            setContentView(GetResource.getLayoutResource("nmgc_logo_all_land"));
        }  
        show();
        
    }
    
    private void show() { 
        // The first step waits 1000 ms; if the activity is finishing by then, the handler ignores
        // it.
        mHandler.sendEmptyMessageDelayed(SHOW_WARNING_TEST_APPKEY, 1000);
    }
    
    private void warningTestAppKey() { 
        // When the configured key equals this literal, the account lookup waits until the warning
        // dialog is dismissed; otherwise it starts at once.
        if (GCInternal.getInstance().getmGameCenterSettings().app_key.equals("YOUR_TEST_APP_KEY")) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(GetResource.getStringResource("keke_warning")))
                    .setMessage(getString(GetResource.getStringResource("keke_warning_content")))
                    .setNegativeButton(getString(GetResource.getStringResource("nmgc_global_queding")), null).create();
            try {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) { 
                        startGetAccount();
                    }
                });
                dialog.show();
            } catch (Exception e) {
            } 
        } else {
            startGetAccount();
        }
    }
 
    
    private void startGetAccount() {
        // Starts a fresh analytic step string for this run.
        AnalyticUtil.REGISTER_STEP = "1"; 
        // A non-zero count of stored accounts leads to auto-login; zero leads to the uid lookup.
        int count = GCInternal.getInstance().doGetAccountCount();
        if (count != 0) {
            AnalyticUtil.REGISTER_STEP += "-" + "2"; 
            AnalyticUtil.onEvent(mContext, "GC_SDK_REGISTER_TEST", AnalyticUtil.REGISTER_STEP);
            AnalyticUtil.REGISTER_STEP = "";
            autoLogin();
        } else {
            tryGetAccountByUC();
        }
    }
    
    
    private void autoLogin() {
        // The last user is logged in directly when it keeps its password; otherwise the first
        // saved account that keeps one is used, and if none does, the account chooser opens.
        AccountManager.AccountInfo lastLoginUser = mAccountManager.getLastLoginUser();
        boolean isNeedRemPwd = lastLoginUser.isNeedRemPwd();
        boolean isAutoLogin = false;
        if (!isNeedRemPwd) {
            List<AccountManager.AccountInfo> list = mAccountManager.getAllAccounts();
            for (AccountManager.AccountInfo info : list) {
                // 找到列表中第一个勾选记住密码的账号
                if (info.isNeedRemPwd()) {
                    isAutoLogin = true; 
                    doLogin(info);
                    break;
                }
            }
            if (!isAutoLogin) {
                showAccountChoiceDia();
            }
        }
        else
        {
            doLogin(lastLoginUser);
            
        }
    }

    private void doLogin(final AccountManager.AccountInfo info) {
        // Receives the checkToken result: what 0 shows the "checkTokenMsg" text plus a prompt,
        // then opens the chooser; what 1 makes info the current account and finishes OK; other
        // codes are ignored.
        mLoginHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(LogoActivity.this,
                                data.getString("checkTokenMsg") + ","
                                        + getResources().getString(GetResource.getStringResource("choice_account")), Toast.LENGTH_LONG).show();
                        showAccountChoiceDia();
                        break;
                    case 1: 
                        mAccountManager.setCurrentLoginAccount(info, true);
                        triggerFinishOK();
                        break;
                    default:
                        break;
                }
            }
        };
        // The auto-login dialog is shown before the delay starts, so the user can switch accounts
        // during it.
        showAutoLoginDialog(info);
        runDelay(info);

    }

    // Posts the token check 3000 ms later on mLoginHandler; the runnable is kept in a field
    // because it is cancelled by reference.
    private void runDelay(final AccountManager.AccountInfo info) {
        // 自动登录延迟3秒后再校验token
        delayLoginRunnable = new Runnable() {

            @Override
            public void run() {
                dismissAutoLoginDialog();
                mAccountManager.checkToken(info, mLoginHandler);
            }
        };
        mLoginHandler.postDelayed(delayLoginRunnable, 3000);
    }

    
    private void tryGetAccountByUC() {
        // A stored old-login uid is tried first with isFromUC false; only when it is null is
        // Util.getUid used with isFromUC true, and if both are null the flow goes straight to the
        // visitor check.
        String uid = mAccountManager.getOldLoginPre();
        boolean isFromUC = false;
        if (uid == null) {
            isFromUC = true; 
            uid = Util.getUid(mContext);
        }
        if (uid != null) { 
            mAccountManager.getLoginFromUCOrOther(mHandler, uid, isFromUC);
        } else {
            checkNeedRegVisitor(null);
        }
    }
    
    
    // When the daily gate passes, a status equal to "VISITOR" (ignoring case) gets the
    // complete-info dialog, and other statuses containing VISITOR get the bind dialog; the left
    // button opens a web page, the right one reports success, and finish() runs before either.
    private void triggerFinishOK() {
        if (checkNeedForceBindDialog()) {
            if (mAccountManager.getCurrentLoginAccount().getStatus().equalsIgnoreCase("VISITOR")) {
                showForceCompleteDialog(new LeftRightListener() {


                    @Override
                    public void onRightClick() {
                        finish();
                        callbackOk();
                    }

                    @Override
                    public void onLeftClick() {
                        finish();
                        goCompleteWeb(LogoActivity.this);
                    }
                });
            } else {
                showForceBindDialog(new LeftRightListener() {


                    @Override
                    public void onRightClick() {
                        finish();
                        callbackOk();
                    }

                    @Override
                    public void onLeftClick() {
                        finish();
                        goBindChoiceWeb(LogoActivity.this);
                    }
                });
            }
            
        } else {
            finish();
            callbackOk();
        }
    }
    
    @SuppressLint("DefaultLocale")
    private boolean checkNeedForceBindDialog() {
        // Saving the timestamp here means the gate returns true at most once per calendar day.
        if (mAccountManager.isLogin() &&
                mAccountManager.getCurrentLoginAccount().getStatus().toUpperCase().contains("VISITOR")
                && checkDailyShowBind()) {
            saveDailyShowBind();
            return true;
        }
        return false;
    }
    
    
    // The first call ever stores the current time and returns false, so the dialog never shows on
    // the first run; after that it is true only when the stored time falls on another local day.
    // Example: stored 23:50 on the 4th and now 00:10 on the 5th gives different getDate values, so
    // true.
    private boolean checkDailyShowBind() {
        long date = mGCInternal.getSharedPreferences().getLong("pre.need_show_bind_daily", 0l);
        if (date == 0l) {
            saveDailyShowBind();
            return false;
        } else {
            Date d = new Date(date);
            Date now = new Date();
            if (d.getDate() != now.getDate() || d.getMonth() != now.getMonth()
                    || d.getYear() != now.getYear()) {
                return true;
            }
        } 
        return false;
    }
    
    private void saveDailyShowBind() {
        SharedPreferences preferences = mGCInternal.getSharedPreferences();
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong("pre.need_show_bind_daily", System.currentTimeMillis());
        // commit writes synchronously, so the next check already sees the new time.
        ed.commit();
    }
    
    // The failure is reported under mApiId, the request this activity serves, while apiId only
    // chooses the message and code.
    private void triggerFailure(int apiId) {
        finish();
        mApiManager.triggerFailure(mApiId, Util.getStringByCode(apiId), apiId);
    }
    
    @Override
    public void onBackPressed() {
        // Example: press 1 shows the wait toast (count 1), press 2 shows the network tip (count
        // 2), and press 3 or later does the normal back plus failure code 1008.
        if (mBackPressCount.get() == 0) {
            Util.makeToast(getString(GetResource.getStringResource("keke_wait_tips")), this);
            mBackPressCount.incrementAndGet();
        } else if(mBackPressCount.get() == 1){
            Util.makeToast(getString(GetResource.getStringResource("keke_net_error_tips")), this);
            mBackPressCount.incrementAndGet(); 
        } else {
            super.onBackPressed();
            mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
        }
    }
    
    
    
    private void checkNeedRegVisitor(final String nickname) {
        // sdkSwitchFlag is called off the main thread on mGCInternal's executor; its outcome comes
        // back by starting RegistActivity or by posting to mHandler.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    AccountParams accountParams = new AccountParams();
                    String strswitch = AccountAgent.getInstance().sdkSwitchFlag(mContext, getAccessToken(), accountParams);
                    if (isFinishing()) {
                        return;
                    }

                    // A "true" switch (any case) opens RegistActivity with the same api_id and
                    // appends "-3" to the step string; any other value leads to automatic visitor
                    // registration through VISTOR_REGISTER.
                    if (strswitch.equalsIgnoreCase("true")) { // true 为不需要自动
                        // 注册游客
                        Intent it = new Intent(mContext, RegistActivity.class);
                        it.putExtra("api_id", mApiId);
                        startActivity(it);
                        AnalyticUtil.REGISTER_STEP += "-" + "3";  
                        finish();
                    } else {
                        mHandler.sendEmptyMessage(VISTOR_REGISTER);
                    }
                    // The return skips the fallback message below, which is reached only after a
                    // NearMeException.
                    return;
                } catch (NearMeException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(VISTOR_REGISTER);
            }
        };
        mGCInternal.getExecutorService().execute(r);
    }
    
    
    
    private void visitorReg() {
        // Without a valid IMEI, visitor registration is skipped and the manual LoginActivity opens
        // with the same api_id.
        if (!checkImei()) { 
            Util.makeToast(getString(GetResource.getStringResource("nmgc_global_invalid_imei")), mContext);
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra("api_id", mApiId);
            startActivity(it);
            finish();
        } else {
            VisitorAutoLoginBusiness vAutoLoginBusiness = new VisitorAutoLoginBusiness(apiCallback,mApiManager,this, mApiId);
            vAutoLoginBusiness.executeSelf();
        }
    }
    
    private void showAccountChoiceDia() { 
        // The chooser result comes back through apiCallback, so both picking an account and
        // failing end this activity the same way as other paths.
        ReLoginBusiness apiBusiness = new ReLoginBusiness(apiCallback, mApiManager, this);
        apiBusiness.setActivity(this);
        apiBusiness.setTitleRes(GetResource.getStringResource("choice_account"));
        apiBusiness.executeSelf();
    }
    
    
    // Opens the bind-choice page with type 3 and carries api_id along.
    private void goBindChoiceWeb(Activity activity) { 
        Intent it = new Intent(activity, WebViewBarActivity.class);
        it.putExtra("type", 3);
        it.putExtra("url", URLProvider.GC_WEB_BINDCHOICE);  
        it.putExtra("api_id", mApiId);
        activity.startActivity(it);
    }
    
    // Same as goBindChoiceWeb, but for the complete-info page.
    private void goCompleteWeb(Activity activity) {
        Intent it = new Intent(activity, WebViewBarActivity.class);
        it.putExtra("type", 3);
        it.putExtra("url", URLProvider.GC_WEB_COMPETE_INFO);  
        it.putExtra("api_id", mApiId);
        activity.startActivity(it);
    }
    
    private void showAutoLoginDialog(AccountManager.AccountInfo info) {
        if (!isFinishing()) { 
            autoDialog = new AutoLoginDialog(LogoActivity.this, 0, info);
            autoDialog.setSwitchCB(mSwitchCB);
            autoDialog.show();
        }
    }

    private void dismissAutoLoginDialog() {
        // Clearing the field after dismissing makes a second call do nothing.
        if (!isFinishing() && autoDialog != null) {
            autoDialog.dismiss();
            autoDialog = null;
        }
    }
    
    // Switching accounts from the auto-login dialog opens the chooser and cancels the pending
    // token check, so only one of the two continues the flow.
    private AutoLoginDialog.SwitchCB mSwitchCB = new AutoLoginDialog.SwitchCB() {
        @Override
        public void onSwich() {
            showAccountChoiceDia();
            if (mLoginHandler != null) {
                mLoginHandler.removeCallbacks(delayLoginRunnable);
            }
        }
    };

    
    
    private void showForceBindDialog(LeftRightListener listener) {
        if (!isFinishing()) {
            showDialog(listener);
            setBindDialogText();
        }
    }
    
    
    private void showForceCompleteDialog(LeftRightListener listener) {
        if (!isFinishing()) {
            showDialog(listener);
            setImprovementDialgText();
        }
        
    }
    
    // Builds the shared two-button dialog, which cannot be cancelled, so one button must be
    // pressed. It stores its TextViews in fields, so the text setters must run after this call.
    private void showDialog(final LeftRightListener listener) {
        final MyAlertDialog ad = new MyAlertDialog(this,
                getString(GetResource.getStringResource("nmgc_bind_dialog_title")), 1002);
        ad.setCancelable(false);
        ad.show();
        mAlertContent = (TextView) ad.findViewById(GetResource.getIdResource("nmgc_dialog_content"));
        mAlertLeftBtn = (TextView) ad.findViewById(GetResource.getIdResource("nmgc_dialog_btn_confirm"));
        mAlertRightBtn = (TextView) ad.findViewById(GetResource.getIdResource("nmgc_dialog_btn_cancel"));
        mAlertTitle = (TextView) ad.findViewById(GetResource.getIdResource("nmgc_dialog_title"));
        mAlertLeftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ad.dismiss();
                listener.onLeftClick();
            }
        });
        mAlertRightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ad.dismiss();
                listener.onRightClick();
            }
        });
    }

    private void setImprovementDialgText() {
        mAlertContent.setText(getString(GetResource.getStringResource("improvement_notify_content")));
        mAlertLeftBtn.setText(getString(GetResource.getStringResource("improvement_notify_title")));
        mAlertRightBtn.setText(getString(GetResource.getStringResource("fragment_btn_later")));
        mAlertTitle.setText(getString(GetResource.getStringResource("improvement_notify_title")));
    }
    
    
    private void setBindDialogText() {
        mAlertContent.setText(getString(GetResource.getStringResource("nmgc_bind_dialog_hint")));
        mAlertLeftBtn.setText(getString(GetResource.getStringResource("nmgc_bind_dialog_title")));
        mAlertRightBtn.setText(getString(GetResource.getStringResource("nmgc_global_cancel")));
        mAlertTitle.setText(getString(GetResource.getStringResource("nmgc_bind_dialog_title")));
    }
    
    
    
    // Cancels a pending token check so checkToken is not started after the activity is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginHandler != null) {
            mLoginHandler.removeCallbacks(delayLoginRunnable);
        }
    }

    // Button callbacks from showDialog; each is called after the dialog has been dismissed.
    protected interface LeftRightListener{
        void onRightClick();
        void onLeftClick();
        
    }
     
}
