package com.nearme.oauth.model;

import org.json.JSONObject;

public class UserInfo {

    public String id;

    public String username;

    /**
     * A reply that is not user JSON leaves both fields null.
     */
    public UserInfo(String userJson) {
        try {
            JSONObject json = new JSONObject(userJson);
            id = json.optString("id", null);
            username = json.optString("username", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
