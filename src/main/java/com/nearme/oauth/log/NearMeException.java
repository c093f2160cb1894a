package com.nearme.oauth.log;

/**
 * An error from the account server (its errorCode and errorMsg) or, with statusCode -1, a cause
 * that kept the request from completing.
 */
public class NearMeException extends Exception {

    private static final long serialVersionUID = 1L;

    public int statusCode;

    public String errorMsg;

    public NearMeException(String errorMsg, int statusCode) {
        super(errorMsg);
        this.errorMsg = errorMsg;
        this.statusCode = statusCode;
    }

    public NearMeException(Exception e) {
        super(e);
        this.errorMsg = e.getMessage();
        this.statusCode = -1;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
