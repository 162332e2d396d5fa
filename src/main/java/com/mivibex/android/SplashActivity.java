package com.mivibex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	/**
	 * Counts 500 ms ticks before the splash hands over. Each splash starts it at 10, and the
	 * background thread lowers it to 3 when its work ends.
	 */
	public static volatile int	m_CONNECT_WAITNUM		=	10;

	/** Splash Timer Executing */
	Timer timer = new Timer();
	
	/** Splash Task */
	TimerTask task = new TimerTask() {			
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			// The timer thread only posts a message. The handler, created on the main thread, then
			// does startActivity and finish on the UI thread.
			handler.sendMessage(message);
		}
	};
	
	/** Splash Handler */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			/* After waiting CONNECT_WAITNUM time, start main of Mivibex1 */
			if(m_CONNECT_WAITNUM <= 0) {
				/** Must Cancel Timer */
				timer.cancel();
				
				Intent i = new Intent(getApplicationContext(), MiviBexActivity.class);
                startActivity(i);
 
                // close this activity
                finish();
			}
			
			/** Minus Wait Counter */
			m_CONNECT_WAITNUM--;
		}
	};

	/**	Load default setting */
	public void loadSetting() {
		MivibexApplication app = MivibexApplication.getInstance();
		
		// default server url
		String serverIp = app.getServerIpAddress();
		// A blank or whitespace-only stored address is replaced with the default and persisted.
		if (serverIp.trim().length() < 1)
		{
			serverIp = MivibexApplication.DEFAULT_SERVER_URL;
			app.saveServerIpAddress(serverIp);
		}
		
		// Do register app only when there is no CID.
		String strCid;
		strCid = app.getAppCID();
		if (strCid.trim().length() < 1) {
			HttpCommunication http = HttpCommunication.getInstance();
			// An empty CID is not saved, so registration is attempted again on the next launch.
			strCid = http.registerUIDs(); 
			if (strCid.length() > 0) {
				app.saveAppCID(strCid);
			}
		}
		
		String strPhone = getMyPhoneNo();
        String strSavedPhone = app.getPhoneNo();
        // The phone number is saved only when one of two or more characters is read and it differs
        // from the saved value.
        if (strPhone != null && strPhone.length() > 1 && !strPhone.equals(strSavedPhone))
        	app.savePhoneNo(strPhone);
		
	}
	
	/**	Get phone number */
	public String getMyPhoneNo() {
		String strNo;
		try {

	        TelephonyManager telephonyManager =(TelephonyManager)
	        getSystemService(Context.TELEPHONY_SERVICE);
	       
	        // getLine1Number() can return null. loadSetting checks for that.
	        strNo = telephonyManager.getLine1Number();
	        String IMEI = telephonyManager.getDeviceId();
	        String Sub_num = telephonyManager.getSubscriberId();
	        String Model_No = Build.MODEL;
	        
		} catch (Exception e) {
			// Any failure, including a missing permission, yields "" instead of propagating.
			Log.e(getClass().getSimpleName(), "Name not found", e);
			strNo = "";
		}
		return strNo;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        m_CONNECT_WAITNUM = 10;
        
      //Detect if network connected
        NetworkUtils.isNetworkOK = NetworkUtils.isNetworkConnected(getApplicationContext());
      //Detect if Wifi connected
        NetworkUtils.isWifiOK = NetworkUtils.isWifiConnected(getApplicationContext()); 
        
        //start a thread to prepare some background tasks and timer.
        new Thread() {
           public void run() {
        	   //call background tasks --- CID, update...
        	   MivibexApplication app = MivibexApplication.getInstance();
        	   String strCid = app.getAppCID();
               if (strCid.trim().length() < 1) {
           			HttpCommunication http = HttpCommunication.getInstance();
           			strCid = http.registerUIDs(); 
           			if (strCid.length() > 0) {
           				app.saveAppCID(strCid);
           			}
           		} else {
           			// The version query runs only when a CID already existed. A launch that just
           			// registered skips it.
           			if (NetworkUtils.isNetworkOK){
           				// CID already exists and network is ok: query the latest version.
		       			HttpCommunication http = HttpCommunication.getInstance();
		       			http.GetLatestVersion();
           			}
           		}
               
               // Shortens the remaining splash wait once the background work returns, whether or
               // not it succeeded.
               m_CONNECT_WAITNUM = 3;
           }
        }.start();
        
        // execute Splash Timer
        timer.schedule(task, 500, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeMessages(1);
    }
}
