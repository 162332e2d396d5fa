/*
 * Runs the home screen: it shows an ad image that refreshes on a timer, opens the scanning,
 * search, ID-check and settings screens, and checks for new app versions. onCreate starts a
 * background thread that loads the ad and asks the server for the latest version. The thread posts
 * AD_MESSAGE and DOWNLOAD_UPDATE to mainHandler, so all view work happens on the main thread. A
 * Timer also posts AD_MESSAGE every ten seconds while bRunning is true. The static mainInstance
 * lets the handler reach the live activity, and a second check through UpdateCheckerActivity is
 * throttled by the static mCheckedForUpdatesTime, which onActivityResult adjusts.
 */
package com.mivibex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.android.barcode.BarcodeActivity;
import com.mivibex.android.id5api.IdAndEdActivity;
import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductScreen;

import java.util.Timer;
import java.util.TimerTask;

public class MiviBexActivity extends Activity  {

	private static final int CHECK_UPDATES_REQUESTCODE = 1;
	private static final int ABOUT_REQUESTCODE = 10;
	/**
	 * Milliseconds in one day (24*60*60*1000), the minimum gap between checks through
	 * UpdateCheckerActivity.
	 */
	private static final long CHECK_UPDATES_INTERVAL = 86400000l; // 一天
	/**
	 * Five minutes in milliseconds, used to retry sooner after the user cancels the update check.
	 */
	private static final long CHECK_UPDATES_CANCELED_INTERVAL = 300000l; // 五分钟
	/**
	 * Static, so the last check time survives the activity being recreated; at 0 the first
	 * checkForUpdates call always starts a check.
	 */
	private static long mCheckedForUpdatesTime = 0;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance; the
	 * handler reaches the activity through it.
	 */
	public static MiviBexActivity mainInstance = null;
	
	public static final int AD_MESSAGE = 0x01;
	public static final int DOWNLOAD_UPDATE = 0x02;	
	
	/**
	 * Cached size of the ad view, reset to 0 in onCreate and read from the view during an ad
	 * update whenever either value is 0.
	 */
	public static int ad_width = 0;
	public static int ad_height = 0;	
	public ImageView m_adImageView = null;	
	/**
	 * Toggled by onResume and onPause, so the timer skips ad refreshes while the screen is not in
	 * front.
	 */
	public boolean bRunning = true;	
	/**
	 * Replaced with AdUtils' address on each ad update; openAdView opens it.
	 */
	public String m_adurl = "http://203.0.113.10/wapindex.php";
	private TextView textView1 = null;
	/**
	 * Replaced by the background version check when the server reports a newer version with an
	 * http address; the Yes button in downloadUpdate opens it.
	 */
	private String m_newAPKurl = "http://www.download.example/client.apk";
	
	Timer timer = new Timer();
	/**
	 * Created on the main thread, so messages from the background thread and the timer are handled
	 * on the UI thread, where views may be changed.
	 */
	Handler mainHandler = new Handler() {   
        public void handleMessage(Message msg) {   
        	switch (msg.what) {
            case AD_MESSAGE:
            	if (mainInstance != null) {
            		mainInstance.UpdateADImages();
            	}
                break;                
            case DOWNLOAD_UPDATE:
            	if (mainInstance != null) {
            		mainInstance.downloadUpdate();
            	}
            	break;
        	}            
            super.handleMessage(msg);           
        }   
    }; 
    
    /**
     * Takes the latest ad bitmap and click address from AdUtils and stretches the bitmap to the
     * view size, ignoring aspect ratio. Example: a 320x50 bitmap in a 640x100 view gets scales 2.0
     * and 2.0. While the view has no size yet, the bitmap is shown unscaled. Any exception is
     * caught and ignored.
     */
    public void UpdateADImages() {
		try {
			AdUtils adcon = AdUtils.getInstance();
			Bitmap bmap = adcon.getAdImage();
			m_adurl = adcon.getAdUrl();
			if (bmap != null && m_adImageView != null) {
				if (bmap != null) {
					// A view that has not been measured reports 0, so the size is read again on a
					// later update until both values are set.
					if (ad_width == 0 || ad_height == 0) {
						ad_width = m_adImageView.getWidth();
						ad_height = m_adImageView.getHeight();
					}
					int bmpWidth = bmap.getWidth();
					int bmpHeight = bmap.getHeight();
					
					if (ad_width > 0 && ad_height > 0) {
						Matrix matrix = new Matrix();
					    // Separate x and y scales make the image fill the view exactly, even if
					    // that distorts it.
					    float widthscale = ad_width / (float)bmpWidth;
					    float heightscale = ad_height / (float)bmpHeight;
					    matrix.postScale(widthscale, heightscale); 
					    
					    Bitmap nbitmap = Bitmap.createBitmap(bmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
					    m_adImageView.setImageBitmap(nbitmap);
					} else {
						m_adImageView.setImageBitmap(bmap);
					}
				}
			}
		}
		catch ( Exception e) {
			
		}
	}
	
	/**
	 * Posts AD_MESSAGE instead of updating directly, because a TimerTask runs on the Timer's own
	 * thread, not the UI thread.
	 */
	TimerTask task = new TimerTask () {  
        public void run () {  
        	if (bRunning) {
        		Message message = new Message();      
        		message.what = AD_MESSAGE;      
        		mainHandler.sendMessage(message);    
        	}      
         }  
    };

	/**
	 * Makes the header logo of any activity return to this home screen; CLEAR_TOP with SINGLE_TOP
	 * pops the screens above an existing instance and reuses it instead of stacking a new one.
	 */
	public static void bindGoHomeToTitleLogo(final Activity activity) {
		activity.findViewById(R.id.headerlogo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity, MiviBexActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(i);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Log.d("MainActivity", "onCreate");

		// Clear cache
		CacheFileUtils.clearCache(getApplicationContext());
		
		setContentView(R.layout.main);
		
		MiviBexActivity.bindGoHomeToTitleLogo(this);

		m_adImageView = (ImageView) this.findViewById(R.id.adview);
		// Forces the ad size to be read again from the new layout, since the static values may
		// still hold an earlier instance's sizes.
		ad_width = ad_height = 0;
		LocationUtils.refresh(getApplicationContext());		
		ScreenUtils.refresh(getWindowManager().getDefaultDisplay());
		
		mainInstance = this;
		
		// Network calls run off the main thread, and their results come back as handler messages.
		Thread thread = new Thread() {
			public void run() {
				AdUtils adcon = AdUtils.getInstance();
				adcon.updateAdFromServer();
	            Message message = new Message();      
	            message.what = AD_MESSAGE;      
	            mainHandler.sendMessage(message);               	
	            
	            // 检查版本更新
	            HttpCommunication http = HttpCommunication.getInstance();
	            String retVal = http.GetLatestVersion();
	            System.out.println("New version: " + retVal);
	            // The reply is split on ";;" as version then download address; the prompt is
	            // queued only when the version is newer than the installed one and the second part
	            // starts with http.
	            if (retVal.length() > 0) {
	            	String[] subStr = retVal.split(";;", -1);
	            	String newVersion = subStr[0];
	            	if (compareVerString(newVersion)) {
	            		if (subStr[1].startsWith("http")) {
	            			m_newAPKurl = subStr[1];
	            			Message message1 = new Message();      
	            			message1.what = DOWNLOAD_UPDATE;      
	            			mainHandler.sendMessage(message1);      	
	            		}  
	            	}
	            }
			}
		};
		thread.start();
		// First ad refresh after 100 ms, then every 10 seconds until onDestroy cancels the timer.
		timer.schedule(task, 100, 10000);
		checkForUpdates();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	    timer.cancel();  
	    // Clears the shared reference only while it points here, so a newer instance created
	    // before this onDestroy keeps receiving messages.
	    if (mainInstance == this) {
	    	mainInstance = null;
	    }
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		bRunning = true;
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		bRunning = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			vibrate(this);
			startActivity(new Intent(getApplicationContext(), SetttingActivity.class));
			break;
		case R.id.menu_disclaimer:
			vibrate(this);
			startActivity(new Intent(getApplicationContext(), NoticeActivity.class));
			break;
		case R.id.menu_recommend:
			vibrate(this);
			sendRecommendMS();
			break;
		case R.id.menu_about:
			vibrate(this);
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			break;
		default:
			item.hasSubMenu();
			break;
		}
		return true;
	}
	
	/**
	 * Opens the messaging app with prefilled recommendation text and an empty recipient, which the
	 * user fills in.
	 */
	public void sendRecommendMS() {
		SmsManager.getDefault();
		Intent it=new Intent(Intent.ACTION_SENDTO);
		it.setType("vnd.android-dir/mms-sms");   
		it.setData(Uri.parse("smsto:"));
		it.putExtra("sms_body", "大众慧眼能可以核查比对身份信息，可以免费查询商品条码，赶快下载试用吧，下载地址：http://www.download.example/client.apk"); 
		startActivity(it);
	}
	
	/**
	 * Asks whether to download the new version; Yes opens m_newAPKurl with ACTION_VIEW, leaving
	 * the download to whichever app handles that address.
	 */
	public void downloadUpdate () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("发现新版本，是否下载更新版本？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri content_url = Uri.parse(m_newAPKurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);				
				startActivity(intent);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onResume();
			}
		});
		
		builder.show();
	}

	public void generateGridViewItems() {
		
	}

	/**
	 * Starts the same 2D mode as open2DBarcodeReader.
	 */
	public void openBarcodeReader(View v) {
		vibrate(this);
		Intent ms = new Intent(getApplicationContext(), BarcodeActivity.class);
		ms.putExtra("workmode", BarcodeActivity.Mode_2D);
		startActivity(ms);
	}
	
	public void open1DBarcodeReader(View v) {
		vibrate(this);
		Intent ms = new Intent(getApplicationContext(), BarcodeActivity.class);
		ms.putExtra("workmode", BarcodeActivity.Mode_1D);
		startActivity(ms);
	}
	
	public void open2DBarcodeReader(View v) {
		vibrate(this);
		Intent ms = new Intent(getApplicationContext(), BarcodeActivity.class);
		ms.putExtra("workmode", BarcodeActivity.Mode_2D);
		startActivity(ms);
	}

	public void openSearch(View v) {
		vibrate(this);
		startActivity(new Intent(getApplicationContext(), SearchActivity.class));
	}
	
	public void openNfcView(View v) {
		vibrate(this);
		startActivity(new Intent(getApplicationContext(), NfcStateActivity.class));
	}
	
	public void openAboutView(View v) {
		vibrate(this);
		startActivity(new Intent(getApplicationContext(), AboutActivity.class));
	}
	
	/**
	 * The three ID screens share IdAndEdActivity and differ only in the type extra.
	 */
	public void openIdView(View v) {
		vibrate(this);
		Intent i = new Intent(getApplicationContext(), IdAndEdActivity.class);
		i.putExtra("type", IdAndEdActivity.ID5_IDCheck);
		startActivity(i);
	}
	
	public void openEdView(View v) {
		vibrate(this);
		Intent i = new Intent(getApplicationContext(), IdAndEdActivity.class);
		i.putExtra("type", IdAndEdActivity.ID5_EDCheck);
		startActivity(i);
	}
	
	public void openRollView(View v) {
		vibrate(this);
		Intent i = new Intent(getApplicationContext(), IdAndEdActivity.class);
		i.putExtra("type", IdAndEdActivity.ID5_RollCheck);
		startActivity(i);
	}
	
	/**
	 * Opens the current ad address in an external app. If parsing fails or no app accepts the
	 * intent, it wraps the address as the single left-aligned text screen of an unnamed Product
	 * and shows it in ProductDetailsActivity instead.
	 */
	public void openAdView(View v) {
		vibrate(this);
		boolean useSystemOK = true;
		try {
			Uri content_url = Uri.parse(m_adurl);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);				
			startActivity(intent);
		}	
		catch (Exception e) {
			useSystemOK = false;
		}
		
		if (!useSystemOK) {
			Product product = new Product();
			ProductScreen [] screenArray = new ProductScreen[1];
			ProductScreen ret = new ProductScreen();
			ret.setTitle("");
			screenArray[0] = ret;
			ret.setUrl(m_adurl);
			ret.setType("text");
			ret.setAlignment("left");
			product.setName("");
			product.setDetails(screenArray);
			Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class); 
			i.putExtra("product",product);
			startActivity(i);
		}
	}

	@Override
	public boolean onSearchRequested() {
		startActivity(new Intent(getApplicationContext(), SearchActivity.class));
		return false;
	}

	/**
	 * Vibrates for 100 ms, but only when vibration is enabled in settings.
	 */
	private static void vibrate(Activity activity) {
		MivibexApplication app = MivibexApplication.getInstance();
		if (app.isPlayVibrator ()) {
			Vibrator mVibrator;
			mVibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
			mVibrator.vibrate(100);        				
		}
	}
	
	/**
	 * Starts UpdateCheckerActivity at most once per CHECK_UPDATES_INTERVAL across all instances,
	 * because the timestamp is static and is set before the result arrives.
	 */
	public void checkForUpdates() {
		long now = System.currentTimeMillis();
		if (now - mCheckedForUpdatesTime > CHECK_UPDATES_INTERVAL) {
			mCheckedForUpdatesTime = now;
			startActivityForResult(new Intent(getApplicationContext(), UpdateCheckerActivity.class), CHECK_UPDATES_REQUESTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A deprecated result closes this screen and zeroes the timestamp, so the next launch
		// checks at once. On cancel at time T the stamp becomes T - 1 day + 5 min, so now minus
		// the stamp passes one day five minutes later.
		if (requestCode == CHECK_UPDATES_REQUESTCODE) {
			if (resultCode == UpdateCheckerActivity.RESULT_DEPRECATED) {
				mCheckedForUpdatesTime = 0;
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				// 取消后五分钟再检查
				mCheckedForUpdatesTime = System.currentTimeMillis() - CHECK_UPDATES_INTERVAL + CHECK_UPDATES_CANCELED_INTERVAL;
			}
		}
	}
    
    /**
     * Packs up to four dot-separated parts into one number at 1000 per part, so "1.2.10" becomes
     * 1002010000 and beats "1.2.9" at 1002009000; missing parts count as 0. Returns true only when
     * the new version is strictly greater; any parse error gives false.
     */
    public boolean compareVerString (String newVersion) {
    	boolean booUpdate = false;
    	try {
			String[] subStrs = MivibexApplication.getInstance().getVersionName().split("\\.");
			long curVer = 0;
			for (int i = 0; i < 4; i++) {
				curVer *= 1000;
				curVer += i < subStrs.length ? Integer.parseInt(subStrs[i]) : 0;
			}
			
			subStrs = newVersion.split("\\.");
			long newVer = 0;
			for (int i = 0; i < 4; i++) {
				newVer *= 1000;
				newVer += i < subStrs.length ? Integer.parseInt(subStrs[i]) : 0;
			}
			
			if (newVer > curVer) {
				booUpdate = true;
			}
		} catch (Exception e) {
		
		}
    	
    	return booUpdate;
    }
}
