/*
 * Host activity of the example: onCreate starts the proxy layer, registers a logout listener and
 * only then starts login with the channel "xm". On success it logs the user's fields and sends a
 * fixed role JSON as extra data. onResume and onPause forward to the same stub.
 */
package com.torberio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.torberio.game.proxy.XMActivityStubImpl;
import com.torberio.game.proxy.XMExtDataListenerImpl;
import com.torberio.game.proxy.XMLoginCallBack;
import com.torberio.game.proxy.XMLoginerImpl;
import com.torberio.game.proxy.XMUser;
import com.torberio.game.proxy.XMUserManagerImpl;

/**
 * The example game, the host's part only: it starts the proxy layer, logs the player in, sends the
 * player's role and hears logouts. RunExample runs it.
 */
public class ExampleGame extends Activity {

	public static final String TAG = "ExampleGame";

	private final XMActivityStubImpl mStub = new XMActivityStubImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStub.applicationInit(this);
		// The listener is registered before login starts, so a logout that comes during or right
		// after login is still heard.
		XMUserManagerImpl.getInstance().setLogoutListener(new XMUserManagerImpl.LogoutListener() {
			@Override
			public void onLogout() {
				Log.i(TAG, "logout");
			}
		});
		new XMLoginerImpl().login(this, new XMLoginCallBack() {
			@Override
			public void onSuccess(XMUser user) {
				Log.i(TAG, "user id=" + user.getId() + " channel=" + user.getChannelId() + " token=" + user.getToken()
						+ " username=" + user.getUsername() + " productCode=" + user.getProductCode());
				new XMExtDataListenerImpl().setExtData(ExampleGame.this,
						"{\"roleId\":\"r9\",\"zoneId\":\"2\",\"roleLevel\":\"30\"}");
			}
		}, "xm");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStub.onResume(this);
	}

	@Override
	protected void onPause() {
		// The stub hears the pause before super.onPause, the reverse of onResume, where super runs
		// first.
		mStub.onPause(this);
		super.onPause();
	}
}
