package com.mivibex.android.id5api;

/**
 * Common part of the identity service's answers: its result code ("00000" when done) and the
 * session. The result code reads "" until the answer sets it.
 */
public class Id5Res extends BaseRes {
	private String resultCode = "";
	private String sessionID;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getSessionID() {
		return sessionID;
	}
}
