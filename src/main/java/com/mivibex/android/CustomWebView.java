package com.mivibex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * A product page. Pages outside the product's own ones may be zoomed, and the user is told how.
 */
public class CustomWebView extends WebView {

	private boolean mExternalPage = false;
	private int mZoomInText;
	private int mZoomOutText;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExternalPage() {
		return mExternalPage;
	}

	/**
	 * Turns zooming on and shows the reminder the first time an external page is opened.
	 */
	public void handleExternalPage(int reminder, int zoomIn, int zoomOut) {
		mZoomInText = zoomIn;
		mZoomOutText = zoomOut;
		if (!mExternalPage) {
			mExternalPage = true;
			getSettings().setSupportZoom(true);
			getSettings().setUseWideViewPort(true);
			Toast.makeText(getContext(), reminder, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tells whether the last double tap zoomed in or out.
	 */
	public void adjustZoom(float oldScale, float newScale) {
		if (newScale != oldScale) {
			Toast.makeText(getContext(), newScale > oldScale ? mZoomInText : mZoomOutText, Toast.LENGTH_SHORT).show();
		}
	}
}
