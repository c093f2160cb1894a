/*
 * Submits the player's role data to the game center SDK as a query-style string built from the
 * configured GameId and the JSON passed to setExtData; the result is only logged. The dialog field
 * is shared with DismissDialogListener, which nulls it on dismiss.
 */
package com.torberio.game.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class XMExtDataListenerImpl implements XMExtDataListener
{
	Dialog dialog;

	public void setExtData(Activity context, String dataWhithJson)
	{
		String gameid = XMUtils.getXMConfig(context, "GameId");

		String roleId = "123";
		String gamesvrId = "123";

		String roleLevel = "1";

		// Keys are read in order, so a missing key keeps earlier parsed values and later defaults,
		// e.g. no roleLevel leaves grade at 1.
		try
		{
			JSONObject roleJson = new JSONObject(dataWhithJson);
			roleId = roleJson.getString("roleId");
			gamesvrId = roleJson.getString("zoneId");

			roleLevel = roleJson.getString("roleLevel");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String extendMessage = new StringBuilder().append("gameId=").append(gameid).append("&service=").append(gamesvrId)
				.append("&role=").append(roleId).append("&grade=").append(roleLevel).toString();
		GameCenterSDK.getInstance().doSubmitExtendInfo(new ApiCallback() {
			public void onSuccess(String data, int code) {
				Log.i("XM", "提交用户信息成功");
			}

			public void onFailure(String data, int code) {
				Log.i("XM", "提交用户信息失败");
			}
		}, extendMessage, context);
	}

}
