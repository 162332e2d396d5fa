/*
 * Carries a single CID string beside the fields inherited from BaseRes.
 */
package com.mivibex.android.id5api;

public class RegisterClientRes extends BaseRes {
	private String CID;
	
	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}	
}
