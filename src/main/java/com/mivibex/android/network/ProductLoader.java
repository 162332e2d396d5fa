/*
 * Runs a product search on AsyncTask's worker thread and reports the outcome to a
 * ProductLoaderListener: onPreLoading first, then either onProductsLoaded or onError. Only the
 * first string passed to execute is used as the search term.
 */
package com.mivibex.android.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivibex.android.PgDemo;

import java.util.Collections;
import java.util.List;

public class ProductLoader extends AsyncTask<String, Void, List<Product>> {

	public interface ProductLoaderListener {
		public void onPreLoading();

		public void onError(Exception e);

		public void onProductsLoaded(List<Product> products);
	}

	private HttpUtils.ScanType mScanType = null;
	private Exception mException;
	private ProductLoaderListener mListener;
	private JSONClient mClient;

	public ProductLoader(ProductLoaderListener listener) {
		this.mListener = listener;
		this.mClient = new JSONClient();
		mException = null;
	}

	public ProductLoader(ProductLoaderListener listener, HttpUtils.ScanType st) {
		this(listener);
		this.mScanType = st;
	}

	/**
	 * Forwards the cancellation to the JSONClient, so its parsing stops and its flag stays set.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mClient.cancel();
	}

	protected List<Product> doInBackground(String... searchString) {
		List<Product> productList;
		// A null or empty term skips the network and yields an empty list.
		if (TextUtils.isEmpty(searchString[0])) {
			productList = Collections.emptyList();
		} else if (PgDemo.contains(searchString[0])) {
			productList = Collections.singletonList(PgDemo.getProduct());
		} else {
			try {
				productList = (mScanType != null) ? mClient.search(
						searchString[0], mScanType) : mClient
						.search(searchString[0]);
			} catch (Exception e) {
				// The exception is kept for onPostExecute, which then calls onError and drops the
				// empty list.
				mException = e;
				productList = Collections.emptyList();
			}
		}
		return productList;
	}

	protected void onPostExecute(List<Product> productList) {
		if (mException == null) {
			mListener.onProductsLoaded(productList);
		} else {
			mListener.onError(mException);
		}
	}

	protected void onPreExecute() {
		mListener.onPreLoading();
	}
}
