package com.torberio.game.proxy;

import android.app.Activity;

public interface XMExtDataListener {

	/**
	 * The player's role as JSON: roleId, zoneId, roleLevel.
	 */
	void setExtData(Activity context, String dataWhithJson);
}
