/*
 * Shows a result text passed in by the starting Intent, downloads an optional product image and an
 * optional ad image on worker threads, and lets the user request a discount message for the
 * result's id. Each download thread stores its Bitmap in a field and posts a message to the shared
 * MyHandler, which runs on the UI thread and updates the image and ad views from those fields.
 * When no ad image URL is given, the ad cached in AdUtils is shown instead, stretched to the size
 * held in MiviBexActivity.
 */
package com.mivibex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ResultsActivity extends Activity {
	private String m_message;
	private String strID,imageUrl;

	Bitmap m_image = null;

	private ImageView imageView,m_adView;
	private MyHandler myHandler;
	private ProgressBar m_progressbar;
	private ProgressDialog progressdlg;
	private int intRetType;
	private String m_adUrl = "";
	private String m_adImageUrl = "";
	Bitmap m_adImage = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		imageView = (ImageView) this.findViewById(R.id.result_image);
		m_progressbar = (ProgressBar) this.findViewById(R.id.ret_progress);
		m_adView = (ImageView) this.findViewById(R.id.resadview);
		Intent intent = getIntent();
		
		m_message = intent.getStringExtra("results");
		strID = intent.getStringExtra("id");
		imageUrl = intent.getStringExtra("imageurl");
		m_adUrl = intent.getStringExtra("adurl");
		m_adImageUrl = intent.getStringExtra("adimageurl");
		
		TextView textView = (TextView) findViewById(R.id.Results_text);
		textView.setText(m_message);
		
		// A URL must be at least two characters long to be used; a null, empty or one-character
		// value hides the image view instead of downloading.
		if(imageUrl != null && imageUrl.length() > 1){
			setProgressBarVisibility(true);
			
			m_progressbar.setVisibility(View.VISIBLE);
			myHandler = new MyHandler();
			// The download runs off the UI thread, and its result reaches the views only through
			// myHandler, which is created here on the UI thread and so handles its messages there.
			new Thread() {
			@Override
			public void run() {
				m_image = returnBitMap(imageUrl);
				boolean doneok = false;
				// doneok stays false when returnBitMap gave null, so the handler hides the image
				// and the spinner.
				if (m_image != null) doneok = true;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("doneok", doneok);
				msg.setData(b);
				myHandler.sendMessage(msg);
			} }.start();  
		}else{
			imageView.setVisibility(View.GONE);
			setProgressBarVisibility(false);
		}
		
		if(m_adImageUrl != null && m_adImageUrl.length() > 1){
			// Reuses the image download's handler when there is one; both threads then post to the
			// same handler, and each message refreshes both the image and the ad view from the
			// current fields.
			if (myHandler == null) myHandler = new MyHandler();
			new Thread() {
				@Override
				public void run() {
					m_adImage = returnBitMap(m_adImageUrl);
					Message msg = new Message();
					Bundle b = new Bundle();
					// This message always reports true; whether the ad appears is decided by the
					// handler checking m_adImage itself.
					b.putBoolean("doneok", true);
					msg.setData(b);
					myHandler.sendMessage(msg);
				} }.start();  
		}else{
			AdUtils adcon = AdUtils.getInstance();
			Bitmap bmap =adcon.getAdImage();
			if(m_adView != null && bmap != null){
        		// Fallback ad: the target size comes from static fields of MiviBexActivity.
        		int nHeight = MiviBexActivity.ad_height;
        		int nWidth = 	MiviBexActivity.ad_width;
        		int bmpWidth = bmap.getWidth();
        		int bmpHeight = bmap.getHeight();
        		// Stretch the cached ad to the ad area when it is narrower
        		if(nWidth > bmpWidth){
        			Matrix matrix = new Matrix();
        			// Width and height are scaled separately, so the aspect ratio can change: a
        			// 320x50 ad in a 480x100 area gets factors 1.5 and 2.0 and becomes 480x100. A
        			// bitmap at least as wide as the area is shown unscaled.
        			float widthscale = (float)nWidth/bmpWidth;
        			float heightscale = (float)nHeight/bmpHeight;
        			matrix.postScale(widthscale, heightscale);
        			
        			Bitmap nbitmap = Bitmap.createBitmap(bmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        			m_adView.setImageBitmap(nbitmap);
        		}else{
        			m_adView.setImageBitmap(bmap);
        		}
        	
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean doneok = msg.getData().getBoolean("doneok");

			// The image is shown only when the message reports success and the field is set;
			// otherwise both the image and the spinner are hidden.
			if ((doneok == true) && (m_image != null)){	
				
				m_progressbar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(m_image);
			}else
			{
		
				imageView.setVisibility(View.GONE);
				m_progressbar.setVisibility(View.GONE);
			}
			
			if(m_adImage != null){
				m_adView.setVisibility(View.VISIBLE);
				m_adView.setImageBitmap(m_adImage);
			}else if(m_adImageUrl != null && m_adImageUrl.length() > 1){
				m_adView.setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * Blocking download of url decoded as a Bitmap, called here only from worker threads. Returns
	 * null for a malformed URL, a failed connection or read, or data BitmapFactory cannot decode.
	 * The connect timeout is 30 seconds; no read timeout is set.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(30000); 
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Dialog input field, kept as a field so the positive-button listener can read it.
	 */
	EditText m_edit;
	/**
	 * Sends the discount request for strID with the phone number saved in MivibexApplication; if
	 * none is saved, it first asks for one and saves it before sending.
	 */
	public void getDiscount(View v){
		MivibexApplication app = MivibexApplication.getInstance();
		String strSavedPhone = app.getPhoneNo();

		if(strSavedPhone.length() < 1){
			// No saved phone number: ask the user for one
			m_edit = new EditText(this);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.app_name));
	        builder.setView(m_edit);
	        builder.setPositiveButton("确定", null);
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Input of one character or less is ignored: nothing is saved or sent and the
					// dialog simply closes.
					if(m_edit.getText().length() > 1){
						String phoneNO = m_edit.getText().toString();
						app.savePhoneNo(phoneNO);
						sendDiscountMessage(phoneNO);
					}
				} 
			});
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override    
				public void onClick(DialogInterface dialog, int whichButton) {
				}
	        });
	        builder.show();
		}else{
			
			sendDiscountMessage(strSavedPhone);
		}
		
	}
	
	/**
	 * Shows a progress dialog, then on a worker thread calls loadSetting and asks
	 * HttpCommunication for the discount message for strID and phoneNo, storing the returned code
	 * in intRetType and closing the dialog.
	 */
	public void sendDiscountMessage(String phoneNo){
		intRetType = 1;
		progressdlg = new ProgressDialog(this);
		
		progressdlg.setTitle(R.string.app_name);
		progressdlg.setMessage(getString(R.string.send_prompt));
		progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
			}
		});
		progressdlg.show();
		new Thread() {
			@Override
			public void run() {				
					
				HttpCommunication m_http =HttpCommunication.getInstance();
				m_http.loadSetting();
				intRetType = m_http.GetDiscountMsg(strID, phoneNo);		
				progressdlg.cancel();

				} }.start();  
	}
	
	public void openAdView(View v){
		
		// Opens the ad link with whatever activity handles ACTION_VIEW for it; with no usable link
		// the tap does nothing.
		if(m_adUrl != null && m_adUrl.length() > 1){
        	Uri content_url = Uri.parse(m_adUrl);
			Intent intent = new Intent("android.intent.action.VIEW", content_url);

			startActivity(intent);
        }
	}

}
