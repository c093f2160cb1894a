/*
 * Login entry for the game. The public login and relogin calls pass their arguments unchanged to
 * the package-private doLogin and doRelogin, which each subclass implements.
 */
package com.torberio.game.proxy;

import android.app.Activity;

/**
 * The game's login entry; a channel's loginer does the work.
 */
public abstract class AbstractUpdaterXMLoginer {

	public void login(Activity context, XMLoginCallBack loginCallBack, String channel) {
		doLogin(context, loginCallBack, channel);
	}

	public void relogin(Activity context, XMLoginCallBack loginCallBack, String channel) {
		doRelogin(context, loginCallBack, channel);
	}

	abstract void doLogin(Activity context, XMLoginCallBack loginCallBack, String channel);

	abstract void doRelogin(Activity context, XMLoginCallBack loginCallBack, String channel);
}
