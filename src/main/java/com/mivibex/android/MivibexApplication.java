/*
 * Application subclass that publishes itself through a static instance and keeps user settings and
 * the last update-check outcome in two private SharedPreferences files. Each getter reads one key
 * with a fixed default, and each saver writes that key with a blocking commit. All of these
 * methods are synchronized on the application object. The update file is replaced as a whole by
 * setUpdate and read back as a Bundle by getUpdate, and its result key drives isVersionDeprecated.
 */
package com.mivibex.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class MivibexApplication extends Application {

	// Cert check hack switch.
	public static final boolean USE_CERT_HACK = false;
	/**
	 * Preference file holding the server address, phone number, sound and vibration flags, CID, AD
	 * version and domain id.
	 */
	public static final String PREFS_NAME = "SmartEyeNFC1Prefs";

	/**
	 * This is a separate file for the update-check outcome, so setUpdate can clear it without
	 * touching the settings file above.
	 */
	public static final String UPDATE_PREFS_NAME = "Smarteye1UpdatePrefs";
	/**
	 * Key read by isVersionDeprecated and compared against the UPDATE_RESULT_* values below.
	 */
	public static final String UPDATE_RESULT = "result";
	public static final String UPDATE_RESULT_OLD = "old";
	public static final String UPDATE_RESULT_DEPRECATED = "deprecated";
	public static final String UPDATE_RESULT_ERROR = "error";
	public static final String UPDATE_RESULT_OK = "ok";

	// //////////////////////////////////////////////////////////////////////////
	//
	// Singleton //

	private static MivibexApplication mInstance;

	// When set, overrides the stored server address.
	private static final String API_TEST_PATH = null;
	/**
	 * Fallback address that SplashActivity stores when the saved address is blank.
	 */
	public static String DEFAULT_SERVER_URL = "http://203.0.113.10/";

	/**
	 * Returns null until onCreate has run.
	 */
	public static MivibexApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Written in onCreate, which runs before any activity, so activities can rely on
		// getInstance.
		mInstance = this;
	}

	/**
	 * API_TEST_PATH is a null constant, so this always falls through to the stored server address.
	 */
	public synchronized String getServerPath() {
		return API_TEST_PATH != null ? API_TEST_PATH : getServerIpAddress();
	}

	public synchronized String getServerIpAddress() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// The literal default applies only when the key was never saved; a saved empty string
		// comes back as it is, which is why SplashActivity checks for a blank value.
		return settings.getString("server_ip", "http://203.0.113.10");
	}

	public synchronized void saveServerIpAddress(String ip) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("server_ip", ip);
		// commit writes to storage before returning; its boolean success value is ignored here and
		// in every saver below.
		editor.commit();
	}

	public synchronized String getPhoneNo() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("phone_no", "");
	}

	public synchronized void savePhoneNo(String strPhone) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("phone_no", strPhone);
		editor.commit();
	}

	/**
	 * Sound and vibration both read as on until a value is saved.
	 */
	public synchronized boolean isPlaySound() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean("playsound", true);
	}

	public synchronized void savePlaySound(boolean playsound) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("playsound", playsound);
		editor.commit();
	}

	public synchronized boolean isPlayVibrator() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean("isvibrator", true);
	}

	public synchronized void savePlayVibrator(boolean isvibrator) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("isvibrator", isvibrator);
		editor.commit();
	}

	public synchronized String getAppCID() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("appcid", "");
	}

	public synchronized void saveAppCID(String cid) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("appcid", cid);
		editor.commit();
	}

	public synchronized String getADversion() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("adversion", "");
	}

	public synchronized void saveADversion(String strVer) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("adversion", strVer);
		editor.commit();
	}
	
	public synchronized int getDomainId() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns 2 when no domain id was ever saved.
		return settings.getInt("domain_id", 2);
	}

	public synchronized void saveDomainId(int domainId) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("domain_id", domainId);
		editor.commit();
	}

	/**
	 * A missing result counts as ok, so nothing reads as deprecated before the first check is
	 * stored.
	 */
	public synchronized boolean isVersionDeprecated() {
		SharedPreferences preferences = getSharedPreferences(UPDATE_PREFS_NAME,
				Context.MODE_PRIVATE);
		String result = preferences.getString(UPDATE_RESULT,
				MivibexApplication.UPDATE_RESULT_OK);
		return UPDATE_RESULT_DEPRECATED.equals(result);
	}

	public synchronized Bundle getUpdate() {
		SharedPreferences preferences = getSharedPreferences(UPDATE_PREFS_NAME,
				Context.MODE_PRIVATE);
		Bundle ret = new Bundle();
		Map<String, ?> all = preferences.getAll();
		for (String key : all.keySet()) {
			// The String cast relies on setUpdate writing every value with putString.
			ret.putString(key, (String) all.get(key));
		}
		return ret;
	}

	public synchronized void setUpdate(Bundle args) {
		SharedPreferences preferences = getSharedPreferences(UPDATE_PREFS_NAME,
				Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		// Clearing first makes the file mirror args exactly, so keys from an earlier check that
		// args lacks are dropped rather than mixed with the new result.
		edit.clear();
		for (String key : args.keySet()) {
			edit.putString(key, args.getString(key));
		}
		edit.commit();
	}

	public String getVersionName() {
		String versionName;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.e(getClass().getSimpleName(), "Name not found", e);
			// An empty name is returned when the package lookup fails, so callers get a string
			// rather than null on that path.
			versionName = "";
		}
		return versionName;
	}
}
