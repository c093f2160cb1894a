package com.nearme.gamecenter.open.api;

/**
 * The game's settings for the SDK; the game implements what happens on a forced re-login.
 */
public abstract class GameCenterSettings {

	public static boolean isDebugModel = false;

	public static boolean isOritationPort = false;

	public static boolean proInnerSwitcher = false;

	public static String rate;

	public String app_key;

	public String app_secret;

	public GameCenterSettings(String appKey, String appSecret) {
		this.app_key = appKey;
		this.app_secret = appSecret;
	}

	public abstract void onForceReLogin();

	public abstract void onForceUpgradeCancel();
}
