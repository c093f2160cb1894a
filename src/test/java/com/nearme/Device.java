/*
 * Sets Robolectric's shadows so the app sees a phone with a given IMEI and set of SIM slots. Tests
 * use it to run the SDK's telephony, SMS and account code.
 */
package com.nearme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** A phone as its user has it: granted permissions, an imei, and SIMs (imsi, number) by slot; null is an empty slot. */
public class Device {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each sims entry is {imsi, line1 number}, or null for an empty slot. Calling this again
	 * overwrites the earlier setup, which is how tests swap phones mid-test.
	 */
	public static void phone(String imei, String[]... sims) {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
				Manifest.permission.GET_ACCOUNTS);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setPhoneCount(sims.length);
		shadowOf(tm).setActiveModemCount(sims.length);
		// This empty array only gives the toArray call below its element type.
		SubscriptionInfo[] infos = new SubscriptionInfo[0];
		java.util.List<SubscriptionInfo> list = new java.util.ArrayList<SubscriptionInfo>();
		for (int slot = 0; slot < sims.length; slot++) {
			boolean present = sims[slot] != null;
			shadowOf(tm).setSimState(slot, present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
			// Slot 0 also drives the default TelephonyManager, so calls that are not per-slot,
			// such as getSubscriberId, return the first card's IMSI.
			if (slot == 0) {
				shadowOf(tm).setSimState(present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
				shadowOf(tm).setSubscriberId(present ? sims[0][0] : null);
				shadowOf(tm).setLine1Number(present ? sims[0][1] : null);
			}
			// Subscription ids are slot + 1, so slot 1 is subscription 2. Each present card gets
			// its own TelephonyManager and SubscriptionInfo, and empty slots get neither.
			if (present) {
				TelephonyManager sub = Shadow.newInstanceOf(TelephonyManager.class);
				shadowOf(sub).setSubscriberId(sims[slot][0]);
				shadowOf(sub).setLine1Number(sims[slot][1]);
				shadowOf(tm).setTelephonyManagerForSubscriptionId(slot + 1, sub);
				list.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
						.setNumber(sims[slot][1]).buildSubscriptionInfo());
			}
		}
		shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(list.toArray(infos));
	}
}
