/*
 * Activity lifecycle hooks that tie the game center SDK to the host activity. applicationInit runs
 * the parent hook, then reads key, secret, rate, orientation and flags from XMUtils config and
 * initialises the SDK. onResume keeps the screen on, makes the activity the SDK's current context
 * and shows the sprite; onPause reverses the screen flag and the sprite.
 */
package com.torberio.game.proxy;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;

public class XMActivityStubImpl extends XMStatActivityStub {

	@Override
	public void applicationInit(final Activity context) {
		super.applicationInit(context);
		initSDK(context);
	}

	@Override
	public void onResume(final Activity context) {
		super.onResume(context);
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set before doShowSprite so the SDK call works against the activity that has just
		// resumed.
		GameCenterSDK.setmCurrentContext(context);
		GameCenterSDK.getInstance().doShowSprite(new ApiCallback() {
			// A successful sprite callback is handled as an account switch, so the current game
			// session is logged out.
			public void onSuccess(String data, int code) {
				XMUserManagerImpl.getInstance().onGameLogout();
			}

			public void onFailure(String data, int code) {
				Toast.makeText(context, "切换帐号失败！", Toast.LENGTH_SHORT).show();
			}
		}, context);
	}

	@Override
	public void onPause(Activity context) {
		super.onPause(context);
		context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameCenterSDK.getInstance().doDismissSprite(context);
	}

	private void initSDK(Activity context) {
		String appkey = XMUtils.getXMConfig(context, "OPPO_APPKEY");
		String secret = XMUtils.getXMConfig(context, "OPPO_APPSECRET");
		String rate = XMUtils.getXMConfig(context, "OPPO_GAMERATE");
		String oritation = XMUtils.getXMConfig(context, "OPPO_ORITATION");
		GameCenterSettings settings = new GameCenterSettings(appkey, secret) {
			// A forced re-login from the SDK ends the game session the same way as an account
			// switch.
			public void onForceReLogin() {
				XMUserManagerImpl.getInstance().onGameLogout();
			}

			public void onForceUpgradeCancel() {
				System.exit(0);
			}
		};
		// Boolean.parseBoolean is true only for "true" in any case; null or any other value gives
		// false.
		GameCenterSettings.isDebugModel = Boolean.parseBoolean(XMUtils.getXMConfig(context, "isDebugModel"));
		GameCenterSettings.isOritationPort = Boolean.parseBoolean(oritation);
		GameCenterSettings.rate = rate;
		GameCenterSettings.proInnerSwitcher = Boolean.parseBoolean(XMUtils.getXMConfig(context, "proInnerSwitcher"));

		// The static GameCenterSettings fields are assigned before init so they are already in
		// place when the SDK starts.
		GameCenterSDK.init(settings, context);
	}
}
