/*
 * Recognizes a small fixed set of demo tag codes and supplies a placeholder product and view for
 * them. Codes are stored lower-cased, so contains matches them in any letter case. getProduct
 * returns a product with one detail screen of the nested ProductScreen type, and
 * createProductScreen inflates a dedicated layout.
 */
package com.mivibex.android;

import android.view.LayoutInflater;
import android.view.View;

import com.mivibex.android.network.Product;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class PgDemo {

	private static final Set<String> PG_DEMO_CODES = new HashSet<String>();
	static {
		PG_DEMO_CODES.add("3707000012EF7D".toLowerCase());
		PG_DEMO_CODES.add("37070000117609".toLowerCase());
		PG_DEMO_CODES.add("3707000012EF67".toLowerCase());
		PG_DEMO_CODES.add("042f5cd2432280".toLowerCase());
	}

	public static boolean contains(String code) {
		// The lookup lower-cases its input to match the stored form; a null code throws
		// NullPointerException here.
		return PG_DEMO_CODES.contains(code.toLowerCase());
	}

	public static Product getProduct() {
		Product p = new Product();
		p.setName("Brand Demo");
		com.mivibex.android.network.ProductScreen[] details = new com.mivibex.android.network.ProductScreen[] { new ProductScreen() };
		p.setDetails(details);

		return p;
	}

	public static View createProductScreen(LayoutInflater li) {
		// A null root means the inflated view comes back unattached, so the caller must add it to
		// a parent.
		return li.inflate(R.layout.product_details_pgdemo, null);
	}

	/**
	 * Adds no state beyond a serialVersionUID; its separate type is what getProduct puts in the
	 * details array.
	 */
	public static class ProductScreen extends com.mivibex.android.network.ProductScreen implements
			Serializable {

		private static final long serialVersionUID = 6479540682738735206L;

	}
}
