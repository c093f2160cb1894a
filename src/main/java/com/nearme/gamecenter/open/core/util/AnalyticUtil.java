package com.nearme.gamecenter.open.core.util;

import android.content.Context;

import com.oppo.statistics.open.MobileClickAgent;

public class AnalyticUtil {

	/**
	 * The steps a new player went through, e.g. "1-2", reported once complete.
	 */
	public static String REGISTER_STEP = "";

	public static void onEvent(Context context, String eventId, String value) {
		MobileClickAgent.onEvent(context, eventId, value);
	}
}
