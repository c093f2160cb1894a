package com.nearme.oauth.util;

import com.nearme.oauth.log.NearMeException;

import org.json.JSONObject;

public class ErrorUtil {

    /**
     * Throws the server's error, {"errorCode":N,"errorMsg":".."}, as NearMeException(errorMsg, N).
     * Any other body returns quietly.
     */
    public static void checkResult(String result) throws NearMeException {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            return;
        }
        if (json.has("errorCode")) {
            throw new NearMeException(json.optString("errorMsg"), json.optInt("errorCode"));
        }
    }
}
