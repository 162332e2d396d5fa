/*
 * Caches screen width, height and density from a Display in static fields for any caller, and
 * classifies the screen as a large medium-density tablet. refresh must run first; until then every
 * getter returns -1.
 */
package com.mivibex.android;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenUtils {
	private static int mWidth = -1;
	private static int mHeight = -1;
	private static int mDensityDpi = -1;
	private static int SCREEN_RESOLUTION_LIMIT = 700;

	public static void refresh(Display display) {
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		mDensityDpi = metrics.densityDpi;
	}

	public static int getWidth() {
		return mWidth;
	}

	public static int getHeight() {
		return mHeight;
	}

	/**
	 * True only for 160 dpi screens with either side over 700 pixels on API level 11 or later; for
	 * example 800x1280 at medium density on API 13 qualifies.
	 */
	public static final boolean isXLargeMediumDensityTablet() {
		return (mDensityDpi == DisplayMetrics.DENSITY_MEDIUM && 
				(mWidth > SCREEN_RESOLUTION_LIMIT || mHeight > SCREEN_RESOLUTION_LIMIT) && 
				Build.VERSION.SDK_INT > 10);
	}

}
