/*
 * Logs the player in through the game center SDK and reports an XMUser to the caller. doLogin
 * chains SDK login, then a user-info request, and only inside that second success builds the user
 * and calls loginCallBack.onSuccess. doRelogin asks the SDK to re-login and on success restarts
 * through the inherited login method.
 */
package com.torberio.game.proxy;

import android.app.Activity;
import android.util.Log;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.oauth.model.UserInfo;

public class XMLoginerImpl extends AbstractUpdaterXMLoginer {
	void doLogin(final Activity context, final XMLoginCallBack loginCallBack, final String channel) {
		GameCenterSDK.setmCurrentContext(context);
		GameCenterSDK.getInstance().doLogin(new ApiCallback() {
			public void onSuccess(String data, int code) {
				GameCenterSDK.getInstance().doGetUserInfo(new ApiCallback() {
					public void onSuccess(String data, int code) {
						UserInfo ui = new UserInfo(data);
						String ui_id = ui.id;
						String token = GameCenterSDK.getInstance().doGetAccessToken();
						String username =ui.username;
						Log.i("XMSDK", "userId=" + ui_id);
						// The id joins channel and SDK user id with an underscore, e.g. channel c1
						// and id 42 give c1_42; the token's bytes go through
						// XMUtils.getBase16String.
						XMUser user = new XMUser(channel + "_" + ui_id, channel,
								XMUtils.getBase16String(token.getBytes()), username,
								XMUtils.getProductCode(context));
						loginCallBack.onSuccess(user);
					}

					public void onFailure(String data, int code) {
					}
				}, context);
			}

			public void onFailure(String data, int code) {
			}
		}, context);
	}

	void doRelogin(final Activity context, final XMLoginCallBack loginCallBack, final String channel) {
		GameCenterSDK.getInstance().doReLogin(new ApiCallback() {
			public void onSuccess(String data, int code) {
				XMLoginerImpl.this.login(context, loginCallBack, channel);
			}

			public void onFailure(String data, int code) {
			}
		}, context);
	}
}
