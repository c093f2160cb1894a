/*
 * Thin client for the account server with one method per endpoint. Each method picks its URL from
 * URLProvider and passes it to BaseClient.loadURL with the shared HeaderFactory, the caller's
 * token and an AccountParams. Most methods POST; only getGCUserInfo sends a GET.
 * getRegSetNewPwdInfo sets the static imsiInd before posting, so that call and the POST it starts
 * must not interleave with another POST that also uses imsiInd. A single instance is shared
 * through getInstance.
 */
package com.nearme.oauth.open;

import android.content.Context;

import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.Token;
import com.nearme.oauth.net.BaseClient;
import com.nearme.oauth.provider.HeaderFactory;
import com.nearme.oauth.provider.URLProvider;

/**
 * One method per account-server call; each returns the reply body.
 */
public class AccountAgent {

    /**
     * The SIM slot whose IMSI the next POST sends; BaseClient resets it to 0 after that POST.
     */
    public static int imsiInd = 0;

    private static AccountAgent sInstance;

    /**
     * Each request signs with this one factory, which holds no per-request state.
     */
    private final HeaderFactory mHeaderFactory = new HeaderFactory();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AccountAgent getInstance() {
        if (sInstance == null) {
            sInstance = new AccountAgent();
        }
        return sInstance;
    }

    private String post(Context context, String url, Token token, AccountParams params) throws NearMeException {
        return BaseClient.loadURL(context, url, "POST", params, token, mHeaderFactory);
    }

    public String regByPwd(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_REG_BY_PWD, token, params);
    }

    /**
     * Passes a null token, so HeaderFactory signs with the app secret and an empty token secret.
     */
    public String getXauthAccessToken(Context context, String name, String pwd) throws NearMeException {
        AccountParams params = new AccountParams();
        // x_auth_mode, x_auth_username and x_auth_password travel as ordinary parameters, so they
        // are also covered by the OAuth signature.
        params.add("x_auth_mode", "client_auth");
        params.add("x_auth_username", name);
        params.add("x_auth_password", pwd);
        return post(context, URLProvider.URL_XAUTH_ACCESS_TOKEN, null, params);
    }

    public String getGCUserInfo(Context context, Token token) throws NearMeException {
        // Empty parameters, so only the oauth fields are signed.
        return BaseClient.loadURL(context, URLProvider.URL_GC_USER_INFO, "GET", new AccountParams(), token,
                mHeaderFactory);
    }

    public String regVisitor(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_REG_VISITOR, token, params);
    }

    public String getLoginByUid(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_LOGIN_BY_UID, token, params);
    }

    public String sdkSwitchFlag(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_SDK_SWITCH, token, params);
    }

    public String getOneKeyRegChannel(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_ONE_KEY_REG_CHANNEL, token, params);
    }

    public String getOneKeyRegInfo(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_ONE_KEY_REG_INFO, token, params);
    }

    public String getRegSetNewPwdInfo(Context context, Token token, AccountParams params, int simInd)
            throws NearMeException {
        // Set just before the POST so that request sends this slot's IMSI, for example 1 for the
        // second card.
        imsiInd = simInd;
        return post(context, URLProvider.URL_REG_SET_NEW_PWD, token, params);
    }

    public String regBySendCode(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_REG_SEND_CODE, token, params);
    }

    public String checkCodeAndReg(Context context, Token token, AccountParams params) throws NearMeException {
        return post(context, URLProvider.URL_CHECK_CODE_REG, token, params);
    }

    /**
     * The account's token and the extend text travel together, RSA encrypted, in the body.
     */
    public String submitExtendInfo(Context context, Token token, String extendInfo) throws NearMeException {
        // The token must be non-null here, since its value goes into the encrypted body.
        AccountParams params = new AccountParams();
        params.needEncrypt = true;
        // For token "T" and extendInfo "a=1", the content is "token=T&a=1".
        params.encryptContent = "token=" + token.getToken() + "&" + extendInfo;
        return post(context, URLProvider.URL_SUBMIT_EXTEND_INFO, token, params);
    }
}
