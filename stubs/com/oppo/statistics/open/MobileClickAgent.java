/*
 * Stand-in for the outside statistics library's MobileClickAgent, which no package registry serves.
 * It has only the members the SDK calls: the statistics headers, built from the device, and event
 * reports, which it writes to the log instead of uploading.
 */
package com.oppo.statistics.open;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MobileClickAgent {

    public static String getExtSystemTag() {
        return "Ext-Stat-System";
    }

    /**
     * model/android release/app code.
     */
    public static String getExtSystem(Context context, int appCode) {
        return Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + appCode;
    }

    public static String getExtUserTag() {
        return "Ext-Stat-User";
    }

    /**
     * The device's Android id and the app's package/app code.
     */
    public static String getExtUser(Context context, int appCode) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId + "/" + context.getPackageName() + "/" + appCode;
    }

    public static void onEvent(Context context, String eventId, String value) {
        Log.i("MobileClickAgent", context.getPackageName() + " " + eventId + "=" + value);
    }
}
