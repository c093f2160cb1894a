/*
 * Process-wide singleton holding what the SDK's classes share: the settings and app context given
 * to init, a cached worker pool for network calls, and the AccountManager and ApiManager that init
 * creates. Everything except the worker pool is null until init runs. A second init replaces both
 * managers, dropping pending callbacks and the in-memory current account.
 */
package com.nearme.gamecenter.open.core.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.gamecenter.open.api.GameCenterSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared state: the game's settings, the app context, the worker threads, the saved
 * preferences, the accounts and the pending requests.
 */
public class GCInternal {

	private static GCInternal sInstance;

	private GameCenterSettings mGameCenterSettings;
	private Context mContext;
	private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
	private AccountManager mAccountManager;
	private ApiManager mApiManager;

	public static synchronized GCInternal getInstance() {
		if (sInstance == null) {
			sInstance = new GCInternal();
		}
		return sInstance;
	}

	public void init(GameCenterSettings settings, Context context) {
		mGameCenterSettings = settings;
		// Keeping the application context rather than the caller's means this singleton holds no
		// activity.
		mContext = context.getApplicationContext();
		mAccountManager = new AccountManager(this);
		mApiManager = new ApiManager();
	}

	public GameCenterSettings getmGameCenterSettings() {
		return mGameCenterSettings;
	}

	public Context getContext() {
		return mContext;
	}

	public ExecutorService getExecutorService() {
		return mExecutorService;
	}

	public SharedPreferences getSharedPreferences() {
		// The preferences are looked up by name on each call; the saved accounts list is kept
		// here.
		return mContext.getSharedPreferences("nearme_gamecenter", Context.MODE_PRIVATE);
	}

	public void saveLongPreByTag(String tag, long value) {
		getSharedPreferences().edit().putLong(tag, value).commit();
	}

	public long getLongPreByTag(String tag) {
		// A tag that was never saved reads as 0.
		return getSharedPreferences().getLong(tag, 0);
	}

	public int doGetAccountCount() {
		return mAccountManager.getAllAccounts().size();
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	public ApiManager getApiManager() {
		return mApiManager;
	}
}
