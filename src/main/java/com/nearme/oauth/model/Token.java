/*
 * Holds an OAuth token and its secret, which HeaderFactory uses to sign; either may be null.
 */
package com.nearme.oauth.model;

public class Token {

    /**
     * Protected and not final, so AccessToken can fill these after calling super(null, null).
     */
    protected String mToken;

    protected String mSecret;

    public Token(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }
}
