/*
 * Builds the account server's endpoint strings by appending fixed paths to one base. The base is
 * read from the system property nearme.server when the class loads, with a local address as
 * fallback. Each URL_ field is used by exactly one AccountAgent method.
 */
package com.nearme.oauth.provider;

/**
 * The account server's addresses. The base comes from the system property "nearme.server".
 */
public class URLProvider {

    /**
     * The base is not a compile-time constant, so every URL is fixed when URLProvider initializes.
     * The property must be set before that happens.
     */
    public static final String BASE = System.getProperty("nearme.server", "http://127.0.0.1:18980");

    public static final String URL_REG_BY_PWD = BASE + "/account/reg/pwd";
    public static final String URL_XAUTH_ACCESS_TOKEN = BASE + "/oauth/access_token";
    public static final String URL_GC_USER_INFO = BASE + "/account/user/info";
    public static final String URL_REG_VISITOR = BASE + "/account/reg/visitor";
    public static final String URL_LOGIN_BY_UID = BASE + "/account/login/uid";
    public static final String URL_SDK_SWITCH = BASE + "/sdk/switch";
    public static final String URL_ONE_KEY_REG_CHANNEL = BASE + "/account/onekey/channel";
    public static final String URL_ONE_KEY_REG_INFO = BASE + "/account/onekey/info";
    /**
     * Used by getRegSetNewPwdInfo, which posts with the chosen SIM slot's IMSI.
     */
    public static final String URL_REG_SET_NEW_PWD = BASE + "/account/onekey/pwd";
    public static final String URL_REG_SEND_CODE = BASE + "/account/phone/code";
    public static final String URL_CHECK_CODE_REG = BASE + "/account/phone/reg";
    public static final String URL_SUBMIT_EXTEND_INFO = BASE + "/account/extend";

    /**
     * These two are page addresses under /web, not endpoints called by AccountAgent.
     */
    public static final String GC_WEB_BINDCHOICE = BASE + "/web/bindchoice";
    public static final String GC_WEB_COMPETE_INFO = BASE + "/web/completeinfo";
}
