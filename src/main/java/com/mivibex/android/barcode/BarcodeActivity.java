/*
 * Runs a camera preview that decodes barcodes, then sends each decoded or typed code to a lookup
 * chosen by the mode from the launching intent's "workmode" extra. The camera opens only once a
 * preview surface exists and the activity is in the foreground, and BarcodeActivityHandler is
 * created there and calls back handleDecode. Every search path calls onPause first, so the camera
 * and handler are released during a lookup and error dialogs restart them through onResume. A 1D
 * code of 8 to 20 digits is queried on a worker thread behind a progress dialog whose cancel
 * listener opens the result screen, while other codes go to ProductLoaderActivity. A Timer and a
 * UI-thread Handler refresh the advert image every ten seconds while in the foreground.
 */
package com.mivibex.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.camera.CameraManager;
import com.mivibex.android.AdUtils;
import com.mivibex.android.HttpCommunication;
import com.mivibex.android.NetworkUtils;
import com.mivibex.android.ProductDetailsActivity;
import com.mivibex.android.ProductLoaderActivity;
import com.mivibex.android.R;
import com.mivibex.android.ResultsActivity;
import com.mivibex.android.ScreenUtils;
import com.mivibex.android.SearchActivity;
import com.mivibex.android.MiviBexActivity;
import com.mivibex.android.MivibexApplication;
import com.mivibex.android.network.HttpUtils;
import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductScreen;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements SurfaceHolder.Callback so the preview surface's creation and destruction decide when
 * the camera driver may be opened.
 */
public class BarcodeActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Created in initCamera only when null, and quit then nulled in onPause, so getHandler returns
	 * null whenever the activity is paused.
	 */
	private BarcodeActivityHandler mHandler;

	/**
	 * The camera opens only when both this flag and mIsOnForeground are true; whichever of
	 * onResume or surfaceCreated happens second calls initCamera.
	 */
	private boolean mHasSurface;
	/**
	 * Also read from the timer thread by task, which posts ad updates only while this is true.
	 */
	private boolean mIsOnForeground;
	/**
	 * Assigned in onCreate: ONE_D_FORMATS in 1D mode, ALL_FORMATS in any other mode, then passed
	 * to each new BarcodeActivityHandler.
	 */
	private Vector<BarcodeFormat> mDecodeFormats;
	private String mCharacterSet;
	private MediaPlayer mMediaPlayer;

	private static final String TAG = BarcodeActivity.class.getSimpleName();

	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 1.0f;
	private static final long INTENT_RESULT_DURATION = 500L;

	/**
	 * Mirrors the input field's text through the TextWatcher and is what openSearch looks up; in
	 * 1D mode it is capped at 20 characters.
	 */
	private String m_inputstr;
	private EditText mInputField;
	private ImageButton mClearInputButton;
	private boolean bFlashLightOn = false;
	private TextView m_prompt_text;
	private ImageView flashBt;

	static final Vector<BarcodeFormat> PRODUCT_FORMATS;
	static final Vector<BarcodeFormat> ONE_D_FORMATS;
	static final Vector<BarcodeFormat> QR_CODE_FORMATS;
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;
	static final Vector<BarcodeFormat> TWO_D_FORMATS;
	static final Vector<BarcodeFormat> ALL_FORMATS;

	static {
		// Each format set is built once. ONE_D adds five symbologies to the five product formats,
		// giving 10 entries, and ALL adds QR and Data Matrix for 12.
		PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
		PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
		PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
		PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
		PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
		PRODUCT_FORMATS.add(BarcodeFormat.RSS_14);
		ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
		ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
		ONE_D_FORMATS.add(BarcodeFormat.ITF);
		ONE_D_FORMATS.add(BarcodeFormat.CODABAR);
		QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
		QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
		DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
		DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);

		TWO_D_FORMATS = new Vector<BarcodeFormat>(2);
		TWO_D_FORMATS.add(BarcodeFormat.QR_CODE);
		TWO_D_FORMATS.add(BarcodeFormat.DATA_MATRIX);

		ALL_FORMATS = new Vector<BarcodeFormat>(ONE_D_FORMATS.size() + QR_CODE_FORMATS.size() + DATA_MATRIX_FORMATS.size());
		ALL_FORMATS.addAll(ONE_D_FORMATS);
		ALL_FORMATS.addAll(QR_CODE_FORMATS);
		ALL_FORMATS.addAll(DATA_MATRIX_FORMATS);
		
		// The mode values are plain static ints set here, so Mode_1D is 1, Mode_2D is 2, and
		// workMode starts in 1D mode before any launch.
		Mode_1D = 1;
		Mode_2D = 2;
		workMode = BarcodeActivity.Mode_1D;
		barcodeInstance = null;
	}
	
	public static int Mode_1D;
	public static int Mode_2D;
	/**
	 * Static, so it is shared by every instance and overwritten from each new launch intent in
	 * onCreate.
	 */
	public static int workMode;
	
	/**
	 * Set to the newest instance in onCreate; mainHandler sends ad refreshes to whatever instance
	 * this holds.
	 */
	public static BarcodeActivity barcodeInstance;

	private boolean booIn6131db;
	
	
	/**
	 * Default advert link; UpdateADImages replaces it with AdUtils' URL, and openAdView and the
	 * results intent use it.
	 */
	public String m_adurl = "http://203.0.113.10/wapindex.php";
	
	/**
	 * Set by the worker thread when a PATS query returns both text and an image URL; the progress
	 * dialog's cancel listener reads it to pick the details screen.
	 */
	private boolean booOpenByWeb = false;

	public ImageView m_adImageView = null;
	public ImageView m_headerView = null;
	
	/**
	 * Reads the current advert bitmap and link from the AdUtils singleton. The link is copied even
	 * when no bitmap is available, and any exception is swallowed, which leaves the previous image
	 * in place.
	 */
	public void UpdateADImages()
	{
		try {

			AdUtils adcon = AdUtils.getInstance();
			Bitmap bmap = adcon.getAdImage();
			m_adurl = adcon.getAdUrl();

			if (bmap != null &&  		m_adImageView!=null ) {

				int nHeight = MiviBexActivity.ad_height;
				int nWidth = MiviBexActivity.ad_width;

				int bmpWidth = bmap.getWidth();
				int bmpHeight = bmap.getHeight();

				// Scales only when the target width is positive and wider than the bitmap, and
				// scales each axis separately: a 320x50 bitmap with a 480x100 target gets factors
				// 1.5 and 2.0, so it is stretched to the target's shape.
				if (nWidth > 0 && nWidth > bmpWidth) {
					Matrix matrix = new Matrix();

					float widthscale = (float) nWidth / bmpWidth;
					float heightscale = (float) nHeight / bmpHeight;

					matrix.postScale(widthscale, heightscale);
					Bitmap nbitmap = Bitmap.createBitmap(bmap, 0, 0, bmpWidth,
							bmpHeight, matrix, true);
					m_adImageView.setImageBitmap(nbitmap);
				} else {
					m_adImageView.setImageBitmap(bmap);
				}

			}
		}
		catch (Exception E) {
		}

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏显示
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the preview is scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.barcode);
		
		/* 方式2 绑定图片，实现绑定HOME按钮 */
		MiviBexActivity.bindGoHomeToTitleLogo(this);
		
		workMode = Mode_1D;
		
		m_inputstr = "";

		Intent intent = getIntent();
		// The intent extra replaces the assignment above; a launch without "workmode" stays in 1D
		// mode.
		workMode = intent.getIntExtra("workmode", Mode_1D);	
		
				
		mInputField = (EditText) findViewById(R.id.barcodeInputField);
		mClearInputButton = (ImageButton) findViewById(R.id.clearInputButton);
		
		m_prompt_text = (TextView)findViewById(R.id.prompt_text);
		
		flashBt = (ImageView)findViewById(R.id.flash_bt);
		m_adImageView = (ImageView)findViewById(R.id.bdadview);
		m_headerView =  (ImageView)findViewById(R.id.bdheaderlogo);
		
		// Only the two known modes set the hint and prompt; any other value keeps the layout's
		// defaults.
		if(workMode == Mode_1D)
		{
			mInputField.setHint(getString(R.string.w360_search_hint));
			m_prompt_text.setText(getString(R.string.w360_search_prompt));
		}
		else if(workMode == Mode_2D)
		{
			mInputField.setHint(getString(R.string.gs1_search_hint));
			m_prompt_text.setText(getString(R.string.gs1_search_prompt));
		}

		mInputField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// The clear button is shown only for non-empty text.
				mClearInputButton.setVisibility((s.length() > 0) ? View.VISIBLE : View.GONE);
				m_inputstr = s.toString();

				// Pasting 25 digits in 1D mode stores the first 20 and deletes the rest from the
				// Editable; the deletion runs this callback again with 20 characters, which is not
				// over the limit, so it stops.
				if (workMode == Mode_1D && m_inputstr.length() > 20) {
					m_inputstr = m_inputstr.substring(0, 20);
					s.delete(20, s.length());
				}

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

		});

		mClearInputButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text runs the watcher, which also resets m_inputstr to an empty
				// string.
				mInputField.setText("");
				mClearInputButton.setVisibility(View.GONE);
			}
		});
		// Must run before any CameraManager.get() call in onResume, initCamera or openflash.
		CameraManager.init(getApplicationContext(), ScreenUtils.isXLargeMediumDensityTablet());

		mHasSurface = false;
		mIsOnForeground = false;
		if(workMode == Mode_1D)
			mDecodeFormats = ONE_D_FORMATS;
		else
			mDecodeFormats = ALL_FORMATS;

		
		//在这里每隔10秒检查一次
		barcodeInstance = this;
				
		// First tick after 100 ms, then every 10 s on the timer's own thread; onDestroy cancels
		// it.
		timer.schedule(task, 100, 10*1000);

		UpdateADImages();
		
	}

	public void openSearch(View v) {
		// Releases the camera and decode handler before the lookup; the error dialogs call
		// onResume to restart them. In a mode other than the two known ones, the call only pauses.
		onPause();
		if (workMode == Mode_1D)
			search1DCodes(m_inputstr);
		else if (workMode == Mode_2D) {
			search2DCodes(m_inputstr);
		}

	}

	public void openflash(View v) {
		// Flips the stored state and passes it to the camera, then swaps the button icon to match.
		bFlashLightOn = !bFlashLightOn;

		CameraManager.get().setFlashState(bFlashLightOn);
		if (bFlashLightOn) {
			flashBt.setImageResource(R.drawable.flash_on);
		} else {
			flashBt.setImageResource(R.drawable.flash_off);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsOnForeground = true;
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewSurface);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a surface already present the camera opens now; otherwise the callback is
		// registered and surfaceCreated opens it later.
		if (mHasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Creates the beep player only on the first resume.
		initBeepSound();
		
		// Requests an immediate ad refresh, because the timer task posts nothing while the
		// activity was in the background.
		Message msg = new Message();
		msg.what = MiviBexActivity.AD_MESSAGE;
		mainHandler.sendMessage(msg);

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsOnForeground = false;
		if (mHandler != null) {
			// Stops the decode handler before the driver closes; nulling it makes initCamera build
			// a new one on the next resume.
			mHandler.quitSynchronously();
			mHandler = null;
		}
		CameraManager.get().closeDriver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the ad timer so it no longer posts to mainHandler, and frees the beep player.
		timer.cancel();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back finishes the activity; the focus and camera keys are consumed and ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			retValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			retValue = true;
		} else {
			// 除上面提到的两个按键外的按键消息都交由父类处理
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation sets the flag; while in the background the camera waits for
		// onResume.
		if (!mHasSurface) {
			mHasSurface = true;
			if (mIsOnForeground) {
				initCamera(holder);
			}
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback again instead of opening the camera
		// on a missing surface.
		mHasSurface = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * If openDriver fails with an IO or runtime error, no handler is created and a dialog closes
	 * the activity.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializating camera", e);
			displayFrameworkBugMessageAndExit();
			return;
		}
		if (mHandler == null) {
			mHandler = new BarcodeActivityHandler(this, mDecodeFormats, mCharacterSet);
		}
	}

	/**
	 * Both the OK button and cancelling the dialog use FinishListener, so either path ends the
	 * activity.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Called with a decoded result; sounds and vibrates first, then pauses so no further frames
	 * are decoded while the code is looked up.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		playBeepSoundAndVibrate();
		onPause();

		// The result's string form is used as the code text for both lookup paths.
		String strCodes = rawResult.toString();
		
		if(workMode == Mode_1D){		
			search1DCodes(strCodes);
		}
		else if(workMode == Mode_2D)
		{
			search2DCodes(strCodes);	
		}

	}

	private boolean checkNetWork()
	{
		// Also updates the shared NetworkUtils.isNetworkOK as a side effect.
		NetworkUtils.isNetworkOK     = NetworkUtils.isNetworkConnected( this.getApplicationContext() );
		return NetworkUtils.isNetworkOK;
	}

	private void popErrorDialog(String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(errorMsg);
		// OK and cancel both call onResume, which restarts the camera that the search paths
		// paused.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				onResume();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onResume();
			}
		});
		builder.show();
	}

	private ProgressDialog progressdlg;

	/**
	 * These four fields are written on the worker thread and read by the cancel listener only
	 * after the worker calls cancel.
	 */
	private String m_retMsg;
	private String m_discheckip;
	private String m_priceInfo;
	private String m_imageUrl;
	
	private void search1DCodes(final String id) {
		// Reset on every call so results from an earlier lookup cannot leak into this one.
		m_discheckip		= "";
		m_priceInfo			= "";
		m_imageUrl            = "";
		booOpenByWeb = false;
		
		if( checkNetWork() == false)
		{
			popErrorDialog(getString(R.string.network_unavailable));
			return;
		}

		//首先检测字符串是否合法
		boolean allDigital = true;		
		// An empty string passes this check and is then rejected by the length test below.
		for(int k = 0;k < id.length();k++ )
		{
			char chr = id.charAt(k);
			if( chr < '0' || chr > '9' )
			{
				allDigital = false;
			}
		}
		
		// For example "ABC123" goes to the product loader, "12345" gets the length error, and a
		// 13-digit EAN is sent to the GS1 query.
		if (allDigital == false )
		{
			// 非纯数字的编码交给商品加载页处理
	    	Intent i = new Intent(this,ProductLoaderActivity.class);
			i.putExtra("product_id", id);
			i.putExtra("scan_type", HttpUtils.ScanType.NFC);
			startActivity(i);
			return;
		}

		if (id.length() < 8 || id.length() > 20) {
			popErrorDialog(getString(R.string.GS1_InputLengthError));
			return;
		}
		
		progressdlg = new ProgressDialog(this);
		progressdlg.setTitle(R.string.app_name);
		progressdlg.setMessage(getString(R.string.searching));
		progressdlg.setCanceledOnTouchOutside(false);
		// Not cancelable by the user, so only the worker thread's cancel() can run the listener.
		progressdlg.setCancelable(false);
		
		// Only the worker thread calls cancel(), when the query finishes, so this listener is where
		// results get shown. The web details screen is used only when a PATS query produced an
		// image URL longer than one character.
		progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				if (booOpenByWeb == false || m_imageUrl.length() <= 1) {

					Intent intent = new Intent();
					intent.setClass(BarcodeActivity.this, ResultsActivity.class);
					intent.putExtra("results", m_retMsg); // 返回结果text
					intent.putExtra("id", id); // 返回id
					intent.putExtra("adurl", m_adurl);
					// The compare-price button flag is 1 only when the price text is longer than
					// one character; the image URL extra follows the same rule.
					if (m_priceInfo.length() > 1) {
						intent.putExtra("btvisual", 1); // 比价按键是否可见
					} else {
						intent.putExtra("btvisual", 0); // 比价按键是否可见
					}
					if (m_imageUrl.length() > 1)
						intent.putExtra("imageurl", m_imageUrl); // 返回imageUrl

					startActivity(intent);
				}
				else {

					// Wraps the image URL in a one-screen Product of type "text", so the details
					// screen shows that page.
					Product product = new Product();
					ProductScreen[] screenArray = new ProductScreen[1];
					ProductScreen ret = new ProductScreen();
					ret.setTitle("");
					screenArray[0] = ret;
					ret.setUrl(m_imageUrl);
					ret.setType("text");// 取第一个值的类型判断是否显示控件
					ret.setAlignment("left");
					product.setName("");
					product.setDetails(screenArray);
					Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class);
					i.putExtra("product", product);
					startActivity(i);
				}
			}
		});

		new Thread() {

			public void run() {
				
				String strResults;
				HttpCommunication m_http = HttpCommunication.getInstance();
				// Settings are loaded before each query.
				m_http.loadSetting();
				
				//如果达到16位，则判断是否PATSCODE
				if (id.length() >= 16) {
					// Codes of 16 to 20 digits go to the PATS query, while shorter ones go to the
					// GS1 query.
					strResults = m_http.queryPATSCodes(id);
					// The details-screen route needs both a non-empty result and a non-empty image
					// URL.
					if (strResults.length() >= 1 && m_http.getImageUrl().length() > 0)
					{
						booOpenByWeb = true;
						m_imageUrl = m_http.getImageUrl();
					}
				} else {
					strResults = m_http.queryGS1FromDemo(id);
				}

				// An empty result becomes the no-results message; otherwise the image URL is
				// re-read and any price text is appended to the shown text and also kept for the
				// button flag.
				if (strResults.length() < 1) {
					m_retMsg = getString(R.string.search_no_results);
				}
				else {

					m_imageUrl = m_http.getImageUrl();
					String pricesInfo = m_http.getPrice();
					if (pricesInfo.length() > 0) {
						strResults += pricesInfo;
						m_priceInfo = pricesInfo;
					}
					m_retMsg = strResults;
				}
				// Cancelling from here fires the listener above, which starts the next screen.
				progressdlg.cancel();
			}

		}.start();
		progressdlg.show();
	}

	/**
	 * Rejects an empty code, then checks the network, and only then passes the code to the product
	 * loader; 2D codes get no length check.
	 */
	private void search2DCodes(String id) {
		if (id.length() < 1) {
			popErrorDialog(getString(R.string.GS2D_CodeLengthError));
		}

		// 再检查网络是否畅通
		else if (checkNetWork() == false) {
			popErrorDialog(getString(R.string.network_unavailable));
		} else {
			
			Intent i = new Intent(this,ProductLoaderActivity.class);
			i.putExtra("product_id", id);
			i.putExtra("scan_type", HttpUtils.ScanType.NFC);
			startActivity(i);
			
		}
	}

	/**
	 * Sends the code to ProductLoaderActivity with the NFC scan type, the same hand-off the
	 * non-numeric 1D path and the 2D path use.
	 */
	private void search360Codes(String id) {
		Intent i = new Intent(this,ProductLoaderActivity.class);
		i.putExtra("product_id", id);
		i.putExtra("scan_type", HttpUtils.ScanType.NFC);
		startActivity(i);
	}

	/**
	 * Draws a border inset by 2 px, then marks the points. Two points draw one line, four points
	 * from UPC-A or EAN-13 draw two lines, and any other count draws thick dots.
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_image_border));
			paint.setStrokeWidth(4.0f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(getResources().getColor(R.color.result_points));
			if (points.length == 2) {
				paint.setStrokeWidth(6.0f);
				drawLine(canvas, paint, points[0], points[1]);
			} else if (points.length == 4
					&& (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A) || rawResult.getBarcodeFormat()
							.equals(BarcodeFormat.EAN_13))) {
				// Hacky special case -- draw two lines, for the barcode and
				// metadata
				paint.setStrokeWidth(6.0f);
				drawLine(canvas, paint, points[0], points[1]);
				drawLine(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	private void initBeepSound() {
		// Built once. The completion listener rewinds the player to 0 so the next start() replays
		// the sound.
		if (mMediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					mediaPlayer.seekTo(0);
				}
			});

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.shot10);
			try {
				mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mMediaPlayer.prepare();
			} catch (IOException e) {
				// An IO failure leaves the player null, and playBeepSoundAndVibrate then skips the
				// sound.
				mMediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		MivibexApplication app = MivibexApplication.getInstance();
		app.getServerIpAddress();
		// Sound and vibration each follow their own MivibexApplication setting; vibration lasts
		// VIBRATE_DURATION, 200 ms.
		boolean playSound = app.isPlaySound();
		boolean playVibrator = app.isPlayVibrator();

		if (playSound && mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		if (playVibrator) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		startActivity(intent);
		finish();
		return false;
	}

	public void openAdView(View v) 
	{
		boolean useSystemOK = true;
		try
		{
			// Opens the link in whatever app handles ACTION_VIEW; if that throws, for example when
			// no app matches, the link is shown in the in-app details screen instead.
			Uri content_url = Uri.parse(m_adurl);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
			startActivity(intent);			
		}
		catch(Exception E)
		{
			useSystemOK =	false;	
		}
		
		if( useSystemOK == false )
		{
			Product product = new Product();
			ProductScreen [] screenArray = new ProductScreen[1];
			ProductScreen ret = new ProductScreen();
			ret.setTitle("");
			screenArray[0] = ret;	
			ret.setUrl(m_adurl);
			ret.setType("text");//取第一个值的类型判断是否显示控件
			ret.setAlignment("left");
			product.setName("");
			product.setDetails(screenArray);
			Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class);
	        i.putExtra("product", product);
	        startActivity(i);	
		}	
	}
	
	
	Timer timer = new Timer();
	
	/**
	 * The handler is created with the activity on the UI thread, so messages from the timer thread
	 * run ad updates there. It updates barcodeInstance, which is the most recently created instance.
	 */
	Handler mainHandler = new Handler(){  
		public void handleMessage(Message msg)  
		{
			switch (msg.what) {
			case MiviBexActivity.AD_MESSAGE:
				if (barcodeInstance != null)
					barcodeInstance.UpdateADImages();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		} 
	}; 
	
	TimerTask task = new TimerTask(){  
	 
            public void run() {  
            	// Runs on the timer thread and touches no views itself; it only posts AD_MESSAGE
            	// so the refresh runs on the UI thread, and skips the tick while the activity is
            	// paused.
            	if(mIsOnForeground == false) return;

            	Message msg = new Message();
            	msg.what = MiviBexActivity.AD_MESSAGE;
            	mainHandler.sendMessage(msg);
            }  
                  
    };  
       
}
