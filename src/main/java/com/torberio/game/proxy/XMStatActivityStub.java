package com.torberio.game.proxy;

import android.app.Activity;

/**
 * The game's lifecycle calls into the proxy layer; a channel's stub overrides what it needs.
 */
public class XMStatActivityStub {

	public void applicationInit(Activity context) {
	}

	public void onResume(Activity context) {
	}

	public void onPause(Activity context) {
	}
}
