/*
 * Shared SDK settings as mutable statics; BaseClient reads the tag, version, app code and request
 * timeout in milliseconds.
 */
package com.nearme.oauth.util;

public class Constants {
    public static final String TAG = "NearMeOauth";

    public static boolean DEBUG = false;

    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";

    public static String SDK_VERSION = "1.6.7";

    public static int request_time_out = 15000;

    public static int APP_CODE = 1001;

}
