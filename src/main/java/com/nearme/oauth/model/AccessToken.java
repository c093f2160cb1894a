/*
 * Builds an OAuth access token either from its two parts or by parsing the server's form-encoded
 * token reply.
 */
package com.nearme.oauth.model;

import java.net.URLDecoder;

public class AccessToken extends Token {

    /**
     * Reads the server's token reply, e.g. "oauth_token=K&oauth_token_secret=S".
     */
    public AccessToken(String tokenReply) {
        super(null, null);
        for (String pair : tokenReply.trim().split("&")) {
            int eq = pair.indexOf('=');
            // A piece without '=' is skipped, and keys other than the two below are ignored, so a
            // missing key leaves that field null.
            if (eq < 0) {
                continue;
            }
            // For "oauth_token=K&oauth_token_secret=S%2B", the secret decodes to "S+".
            String value = URLDecoder.decode(pair.substring(eq + 1));
            if ("oauth_token".equals(pair.substring(0, eq))) {
                mToken = value;
            } else if ("oauth_token_secret".equals(pair.substring(0, eq))) {
                mSecret = value;
            }
        }
    }

    public AccessToken(String token, String secret) {
        super(token, secret);
    }
}
