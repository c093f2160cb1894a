/*
 * Builds an OAuth 1.0 Authorization header. It collects the oauth fields and signs them together
 * with the request's parameters by HMAC-SHA1, keyed on the app secret and the token secret. The
 * header then lists only the oauth fields plus the signature.
 */
package com.nearme.oauth.provider;

import android.util.Base64;

import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.Token;
import com.nearme.oauth.util.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the OAuth 1.0 Authorization header (HMAC-SHA1) for the app's consumer key and, when given,
 * the account's token.
 */
public class HeaderFactory {

    public String getOAuthHeader(String method, String url, AccountParams params, Token token) throws Exception {
        List<String> oauth = new ArrayList<String>();
        oauth.add("oauth_consumer_key=" + encode(Constants.APP_KEY));
        // A random UUID without dashes, 32 hex characters, serves as the nonce.
        oauth.add("oauth_nonce=" + encode(UUID.randomUUID().toString().replace("-", "")));
        oauth.add("oauth_signature_method=HMAC-SHA1");
        // The timestamp is in seconds, not milliseconds.
        oauth.add("oauth_timestamp=" + System.currentTimeMillis() / 1000);
        // A token with a null value is left out, as if no token were given.
        if (token != null && token.getToken() != null) {
            oauth.add("oauth_token=" + encode(token.getToken()));
        }
        oauth.add("oauth_version=1.0");

        // The signature covers the oauth fields and the request's own parameters, sorted, and
        // the URL without its query string.
        List<String> all = new ArrayList<String>(oauth);
        if (params != null) {
            for (String[] pair : params.getParams()) {
                all.add(encode(pair[0]) + "=" + encode(pair[1]));
            }
        }
        // The whole "name=value" strings are sorted as text after encoding.
        Collections.sort(all);
        StringBuilder normalized = new StringBuilder();
        for (String pair : all) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(pair);
        }
        int query = url.indexOf('?');
        String baseUrl = query < 0 ? url : url.substring(0, query);
        String base = method + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        // With no token, or a null secret, the key ends in "&" alone, because encode turns null
        // into "".
        String key = encode(Constants.APP_SECRET) + "&"
                + encode(token == null ? "" : token.getSecret());

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        // Base64 of the 20-byte MAC is 28 characters ending in "=", and encode turns that into
        // "%3D". The split on the first '=' below therefore keeps each name and value intact.
        oauth.add("oauth_signature=" + encode(signature));

        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            String[] pair = oauth.get(i).split("=", 2);
            header.append(i == 0 ? "" : ", ").append(pair[0]).append("=\"").append(pair[1]).append('"');
        }
        return header.toString();
    }

    /**
     * RFC 3986 percent-encoding, as OAuth signs it.
     */
    public static String encode(String s) throws Exception {
        // Lets missing parameter values and secrets sign as empty strings.
        if (s == null) {
            return "";
        }
        // URLEncoder's "+" for a space, its bare "*" and its "%7E" are mapped to the RFC 3986
        // forms: "a b*~" becomes "a%20b%2A~".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
