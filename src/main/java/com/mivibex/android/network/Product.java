package com.mivibex.android.network;

import java.io.Serializable;

/**
 * A product as the server describes it: its name and the screens of its details pages.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 2139721842352516713L;
	private String mName;
	private ProductScreen[] mDetails;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public ProductScreen[] getDetails() {
		return mDetails;
	}

	public void setDetails(ProductScreen[] details) {
		this.mDetails = details;
	}

	/**
	 * The search list shows products by this text.
	 */
	@Override
	public String toString() {
		return mName;
	}
}
