/*
 * Builds Apache HttpGet requests that carry device context headers: location data, app version,
 * platform, language and half the screen dimensions. The overload that takes a ScanType calls the
 * plain builder first and then adds one scan-type header. Every header is logged at debug level.
 * Location, version and size headers are left out when their source reports nothing.
 */
package com.mivibex.android.network;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.android.LocationUtils;
import com.mivibex.android.ScreenUtils;
import com.mivibex.android.MivibexApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

public class HttpUtils {
	
	private final static String VERSION_HEADER = "360-Version";
	private final static String PLATFORM_HEADER = "360-Platform";
	private final static String LANGUAGE_HEADER = "Accept-Language";
	private final static String LOCATION_HEADER = "360-Location";
	private final static String SCANTYPE_HEADER = "360-ScanType";
	private final static String WIDTH_HEADER = "360-Width";
	private final static String HEIGHT_HEADER = "360-Height";
	
	public enum ScanType{
		PIATS, BARCODE, NFC
	}
	
	/**
	 * st must not be null, because a switch on a null enum throws NullPointerException.
	 */
	public static HttpGet createGet(String url, ScanType st)
	{
		HttpGet get = createGet(url);
		switch(st){
		case PIATS:
			get.addHeader(SCANTYPE_HEADER, "PIATS");
			break;
		case BARCODE:
			get.addHeader(SCANTYPE_HEADER, "barcode");
			break;
		case NFC:
			get.addHeader(SCANTYPE_HEADER, "nfc");
			break;
		}
		
		// getLastHeader returns the value just added, so the log shows the scan type chosen for
		// this request.
		Header arg = get.getLastHeader(SCANTYPE_HEADER);
        if(arg != null)
        {
        	Log.d("HttpUtils", arg.getName()+": "+arg.getValue());
        }
		
		return get;
	}
	
	public static HttpGet createGet(String url)
	{
		HttpGet get = new HttpGet(url);
		
		//Location
		ArrayList<String> value = new ArrayList<String>();
		Location loc = LocationUtils.getLocation();
		if(loc != null){
			// Locale.US keeps a dot as the decimal separator whatever the device locale is, so the
			// header format stays the same.
			value.add(String.format(Locale.US, "latlong:%f,%f", loc.getLatitude(), loc.getLongitude()));
		}
		int cellid = LocationUtils.getCellId();
		// A value of -1 or less is treated as unknown and skipped. For example, with a location
		// and cellid 1234 but no mcc, the header becomes "latlong:...;cellid:1234".
		if(cellid > -1){
			value.add(String.format(Locale.US, "cellid:%d", cellid));
		}
		int mcc = LocationUtils.getMcc();
		if(mcc > -1){
			value.add(String.format(Locale.US, "mcc:%d", mcc));
		}
		
		// When nothing is known, the location header is omitted entirely rather than sent empty.
		if(value.size() > 0){
			get.addHeader(LOCATION_HEADER, TextUtils.join(";", value));
		}
		
		//Version
		String version = MivibexApplication.getInstance().getVersionName();
		if(!TextUtils.isEmpty(version))
		{
			get.addHeader(VERSION_HEADER, version);
		}
		
		//Platform
		get.addHeader(PLATFORM_HEADER, "Android");
		
		//Language
		get.addHeader(LANGUAGE_HEADER, getLanguage());
		
		//Width Height
		int width = ScreenUtils.getWidth();
		if(width > -1){
			// Half the reported size is sent, so a width of 1080 gives the header value "540".
			// Integer division drops an odd remainder.
			get.addHeader(WIDTH_HEADER, Integer.toString(width / 2));
		}
		int height = ScreenUtils.getHeight();
		if(height > -1){
			get.addHeader(HEIGHT_HEADER, Integer.toString(height / 2));
		}
		
		for (Header arg : get.getAllHeaders()) {
            Log.d("HttpUtils", arg.getName()+": "+arg.getValue());
        }
		
		return get;
	}
	
	private static String getLanguage()
	{
		ArrayList<String> value = new ArrayList<String>();

		add(value, Locale.getDefault().getLanguage());
		add(value, Locale.getDefault().getCountry());
		
		// An empty language or country is skipped by add, so "en" with country "US" gives "en-us",
		// and "en" with no country gives just "en".
		return TextUtils.join("-", value);
	}
	
	private static void add(ArrayList<String> values, String value){
		if(!TextUtils.isEmpty(value))
		{
			values.add(value.toLowerCase(Locale.US));
		}
	}
}
