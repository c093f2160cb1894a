package com.nearme.oauth.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Request parameters in the order they were added, the body to encrypt instead of them, and extra
 * headers.
 */
public class AccountParams {

    public boolean needEncrypt = false;

    public String encryptContent;

    private final List<String[]> mParams = new ArrayList<String[]>();

    private final HashMap<String, String> mHead = new HashMap<String, String>();

    public void add(String key, String value) {
        mParams.add(new String[] { key, value });
    }

    public List<String[]> getParams() {
        return mParams;
    }

    public HashMap<String, String> getHead() {
        return mHead;
    }
}
