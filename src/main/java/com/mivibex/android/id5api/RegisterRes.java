/*
 * Adds a pay type string and a present-amount string to the fields of Id5Res, with plain
 * accessors.
 */
package com.mivibex.android.id5api;

public class RegisterRes extends Id5Res {
	private String payType;
	private String presentMount;

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPresentMount() {
		return presentMount;
	}

	public void setPresentMount(String presentMount) {
		this.presentMount = presentMount;
	}	
}
