/*
 * Request helpers for the account client. They form-encode an AccountParams, put the signed OAuth
 * Authorization header on a request, and read a response body as UTF-8 text.
 */
package com.nearme.oauth.net;

import android.content.Context;

import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.Token;
import com.nearme.oauth.provider.HeaderFactory;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class NetWorkHelper {

    /**
     * Gives the same string as encodeParameters.
     */
    public static String encodeUrl(AccountParams params) throws Exception {
        return encodeParameters(params);
    }

    /**
     * UTF-8 form encoding, "a=1&b=2", in the order the parameters were added.
     */
    public static String encodeParameters(AccountParams params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : params.getParams()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value encodes as empty, so add("a","1") then add("b",null) yields "a=1&b=".
            sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    public static void setHeader(String method, HttpUriRequest request, AccountParams params, String url, Token token,
            HeaderFactory headerFactory, Context context) throws Exception {
        // Only the Authorization header is set; the header string is built and signed by
        // HeaderFactory from the method, url, params and token.
        request.setHeader("Authorization", headerFactory.getOAuthHeader(method, url, params, token));
    }

    public static String read(HttpResponse response) throws Exception {
        // A response without an entity reads as "".
        return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
