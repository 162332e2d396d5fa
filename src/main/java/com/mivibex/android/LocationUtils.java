package com.mivibex.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * Keeps the device's last known location, GSM cell id and mobile country code for the request
 * headers. The numbers are -1 and the location null while unknown.
 */
public class LocationUtils {

	private static Location mLocation = null;
	private static int mCellId = -1;
	private static int mMcc = -1;

	public static void refresh(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				// the newest fix of all providers is kept
				if (loc != null && (mLocation == null || loc.getTime() > mLocation.getTime())) {
					mLocation = loc;
				}
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cell = tm.getCellLocation();
			if (cell instanceof GsmCellLocation) {
				mCellId = ((GsmCellLocation) cell).getCid();
			}
			// The operator is MCC + MNC, e.g. "46000"
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				mMcc = Integer.parseInt(operator.substring(0, 3));
			}
		} catch (SecurityException e) {
			Log.d("LocationUtils", "no permission", e);
		} catch (NumberFormatException e) {
			Log.d("LocationUtils", "bad operator", e);
		}
	}

	public static Location getLocation() {
		return mLocation;
	}

	public static int getCellId() {
		return mCellId;
	}

	public static int getMcc() {
		return mMcc;
	}
}
