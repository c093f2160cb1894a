package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.util.Constants;

public class GameCenterSDK {

	private static GameCenterSDK sInstance;

	private static Activity mCurrentContext;

	public static void init(GameCenterSettings settings, Context context) {
		Constants.APP_KEY = settings.app_key;
		Constants.APP_SECRET = settings.app_secret;
		Constants.DEBUG = GameCenterSettings.isDebugModel;
		GCInternal.getInstance().init(settings, context);
	}

	public static void setmCurrentContext(Activity activity) {
		mCurrentContext = activity;
	}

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
		it.putExtra("api_id", GCInternal.getInstance().getApiManager().register(callback));
		activity.startActivity(it);
	}
}
