/*
 * Callback through which the logged-in XMUser reaches the game; it reports success only.
 */
package com.torberio.game.proxy;

public interface XMLoginCallBack {

	void onSuccess(XMUser user);
}
