/*
 * Lazily created, synchronized singleton that holds one LogoutListener and forwards onGameLogout
 * to it. Setting a listener replaces the previous one, and a logout with no listener set does
 * nothing.
 */
package com.torberio.game.proxy;

/**
 * Tells the game when the player has been logged out.
 */
public class XMUserManagerImpl {

	public interface LogoutListener {
		void onLogout();
	}

	private static XMUserManagerImpl sInstance;

	private LogoutListener mListener;

	public static synchronized XMUserManagerImpl getInstance() {
		if (sInstance == null) {
			sInstance = new XMUserManagerImpl();
		}
		return sInstance;
	}

	public void setLogoutListener(LogoutListener listener) {
		mListener = listener;
	}

	public void onGameLogout() {
		if (mListener != null) {
			mListener.onLogout();
		}
	}
}
