/*
 * Plain holder for the fields of an SMS verification-code reply, all public strings set once by
 * the constructor.
 */
package com.nearme.gamecenter.open.core.model;

/**
 * The server's answer to a request for an SMS code.
 */
public class GetVerifyCodeResult {

	public String resultMsg;
	public String verifyCode;
	public String smsCode;
	public String phoneNumber;
	public String resultCode;

	public GetVerifyCodeResult(String resultMsg, String verifyCode, String smsCode, String phoneNumber,
			String resultCode) {
		this.resultMsg = resultMsg;
		this.verifyCode = verifyCode;
		this.smsCode = smsCode;
		this.phoneNumber = phoneNumber;
		this.resultCode = resultCode;
	}
}
