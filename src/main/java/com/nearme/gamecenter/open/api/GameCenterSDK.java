/*
 * Public entry point of the SDK for the game. init copies the key, secret and debug flag into
 * Constants and sets up the shared GCInternal state, whose managers the other calls read, so init
 * must come first. doLogin and the floating button's re-login register the game's callback with
 * ApiManager and open screens that answer it later by id. doGetUserInfo and doSubmitExtendInfo go
 * through call, which runs a network request on GCInternal's worker pool and posts the result back
 * through a Handler.
 */
package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.business.ReLoginBusiness;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.util.Constants;

public class GameCenterSDK {

	private static GameCenterSDK sInstance;

	private static Activity mCurrentContext;

	/**
	 * The server's errorCode for a token it no longer accepts.
	 */
	private static final int CODE_TOKEN_INVALID = 4001;

	/**
	 * The same tag marks the button for the duplicate check, for doDismissSprite and for anyone
	 * who looks the button up in the window.
	 */
	private static final String SPRITE_TAG = "nmgc_sprite";

	public static void init(GameCenterSettings settings, Context context) {
		Constants.APP_KEY = settings.app_key;
		Constants.APP_SECRET = settings.app_secret;
		Constants.DEBUG = GameCenterSettings.isDebugModel;
		GCInternal.getInstance().init(settings, context);
	}

	public static void setmCurrentContext(Activity activity) {
		mCurrentContext = activity;
	}

	/**
	 * Synchronized so two threads calling first at once still get the same instance.
	 */
	public static synchronized GameCenterSDK getInstance() {
		if (sInstance == null) {
			sInstance = new GameCenterSDK();
		}
		return sInstance;
	}

	/**
	 * The login screens report the result to callback, once.
	 */
	public void doLogin(ApiCallback callback, Activity activity) {
		Intent it = new Intent(activity, LogoActivity.class);
		// register returns a new id starting at 1. It travels in the extra "api_id", and the login
		// screens answer through ApiManager, which drops the callback after its first answer.
		it.putExtra("api_id", GCInternal.getInstance().getApiManager().register(callback));
		activity.startActivity(it);
	}

	/**
	 * The current account's user JSON.
	 */
	public void doGetUserInfo(ApiCallback callback, Activity activity) {
		call(callback, new Request() {
			public String run(Context context, AccessToken token) throws NearMeException {
				return AccountAgent.getInstance().getGCUserInfo(context, token);
			}
		});
	}

	public void doSubmitExtendInfo(ApiCallback callback, final String extendInfo, Activity activity) {
		call(callback, new Request() {
			public String run(Context context, AccessToken token) throws NearMeException {
				return AccountAgent.getInstance().submitExtendInfo(context, token, extendInfo);
			}
		});
	}

	/**
	 * "oauth_token=K&oauth_token_secret=S" of the current account, or null before login.
	 */
	public String doGetAccessToken() {
		AccountManager.AccountInfo info = GCInternal.getInstance().getAccountManager().getCurrentLoginAccount();
		// No encoding is applied; key "k1" and secret "s1" give
		// "oauth_token=k1&oauth_token_secret=s1".
		return info == null ? null : "oauth_token=" + info.getTokenKey() + "&oauth_token_secret=" + info.getTokenSecret();
	}

	/**
	 * The account choice; callback gets success once an account is logged in.
	 */
	public void doReLogin(ApiCallback callback, Activity activity) {
		// Each call builds a fresh ReLoginBusiness whose dialog is shown on the given activity.
		new ReLoginBusiness(callback, GCInternal.getInstance().getApiManager(), activity).executeSelf();
	}

	/**
	 * A small floating button on the activity that opens the account choice.
	 */
	public void doShowSprite(final ApiCallback callback, final Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// One button per window: a second call is ignored, and the first call's callback stays in
		// use.
		if (decor.findViewWithTag(SPRITE_TAG) != null) {
			return;
		}
		TextView sprite = new TextView(activity);
		sprite.setTag(SPRITE_TAG);
		sprite.setText(GetResource.getStringResource("nmgc_switch_account"));
		// getIdentifier returns 0 when the drawable is missing, and a resource id of 0 leaves the
		// button without a background.
		sprite.setBackgroundResource(activity.getResources().getIdentifier("nmgc_btn_bg", "drawable",
				activity.getPackageName()));
		sprite.setTextColor(0xFFFFFFFF);
		sprite.setPadding(16, 16, 16, 16);
		sprite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReLogin(callback, activity);
			}
		});
		// FrameLayout parameters carry the gravity that pins the button to the left edge, centred
		// vertically.
		decor.addView(sprite, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public void doDismissSprite(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View sprite = decor.findViewWithTag(SPRITE_TAG);
		// Nothing to remove when the button was never shown or was already dismissed.
		if (sprite != null) {
			decor.removeView(sprite);
		}
	}

	private interface Request {
		String run(Context context, AccessToken token) throws NearMeException;
	}

	/**
	 * Runs the request with the current account's token on a worker; the callback hears on the main
	 * thread. A token the server rejects asks the game to log in again.
	 */
	private void call(final ApiCallback callback, final Request request) {
		final GCInternal gc = GCInternal.getInstance();
		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				// Success always reports code 1001, whatever the server returned.
				callback.onSuccess(data.getString("content"), 1001);
			}

			@Override
			public void onFailure(Bundle data) {
				// Code 4001 calls the game's onForceReLogin before the callback's onFailure, so
				// the game learns about the re-login first.
				if (data.getInt("code") == CODE_TOKEN_INVALID) {
					gc.getmGameCenterSettings().onForceReLogin();
				}
				callback.onFailure(data.getString("content"), data.getInt("code"));
			}
		});
		gc.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				try {
					// getCurrentToken is null when nobody is logged in, and the request receives
					// that null as it is.
					b.putString("content", request.run(gc.getContext(), gc.getAccountManager().getCurrentToken()));
					MessageUtil.sendOkToHandler(handler, b);
				} catch (NearMeException e) {
					// Only NearMeException is turned into a failure, carrying the server's message
					// and status code.
					b.putString("content", e.errorMsg);
					b.putInt("code", e.statusCode);
					MessageUtil.sendFailToHandler(handler, b);
				}
			}
		});
	}
}
