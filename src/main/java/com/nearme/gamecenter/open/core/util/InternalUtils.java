/*
 * Per-slot SIM helpers for state, IMSI, own number and SMS sending. Each slot is resolved to its
 * active subscription through SubscriptionManager, and a TelephonyManager or SmsManager is then
 * bound to that subscription id. Lookups that fail or find no active subscription fall back to a
 * null subscription, the default SmsManager or an empty string rather than throwing.
 */
package com.nearme.gamecenter.open.core.util;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.util.Util;

/**
 * The SIM cards by slot (0 or 1).
 */
public class InternalUtils {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Any exception, such as a missing phone-state permission, is turned into null, which callers
	 * treat like an empty slot.
	 */
	private static SubscriptionInfo subscription(Context context, int slot) {
		try {
			return SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkSIMAbsent(Context context, int slot) {
		// Uses the per-slot getSimState, unlike the single-SIM check below, which asks about the
		// default card.
		return telephony(context).getSimState(slot) == TelephonyManager.SIM_STATE_ABSENT;
	}

	public static boolean checkSingleSIMAbsent(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
	}

	public static String getSubscriberId(Context context) {
		// Without a slot this defers to the oauth Util's IMSI lookup rather than to the slot-based
		// one.
		return Util.getPhoneImsi(context);
	}

	public static String getSubscriberId(Context context, int slot) {
		return com.nearme.oauth.util.InternalUtils.getSubscriberId(context, slot);
	}

	/**
	 * The slot's own number, "" when the card does not tell it.
	 */
	public static String getLine1Number(Context context, int slot) {
		try {
			SubscriptionInfo info = subscription(context, slot);
			// Binding the TelephonyManager to the slot's subscription id makes getLine1Number read
			// that card rather than the default one.
			String number = info == null ? null
					: telephony(context).createForSubscriptionId(info.getSubscriptionId()).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sends from the card in the slot.
	 */
	public static void sendTextMessage(int slot, String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		SubscriptionInfo info = subscription(GCInternal.getInstance().getContext(), slot);
		// An empty or unreadable slot sends through the default SIM instead of failing.
		SmsManager sms = info == null ? SmsManager.getDefault()
				: SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
		sms.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}
}
