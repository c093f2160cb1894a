/*
 * Writes info logs through android.util.Log only while Constants.DEBUG is true.
 */
package com.nearme.oauth.log;

import android.util.Log;

import com.nearme.oauth.util.Constants;

public class LogUtil {

    public static void i(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
