/*
 * Answers connectivity questions through the system ConnectivityManager, with each check returning
 * false when the platform reports no matching network. Nothing in this class writes the two public
 * flags.
 */
package com.mivibex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** Last results of the checks, shared by the screens. */
	public static boolean isNetworkOK = false;
	public static boolean isWifiOK = false;

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks about the Wi-Fi network itself, whether or not it is the active one.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * Available means a connection could be made, so this can be true while isNetworkConnected is
	 * still false.
	 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
