package com.mivibex.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.mivibex.android.AppTestBase;
import com.mivibex.android.HttpCommunication;
import com.mivibex.android.MiviBexActivity;
import com.mivibex.android.MivibexApplication;
import com.mivibex.android.ProductDetailsActivity;
import com.mivibex.android.ProductLoaderActivity;
import com.mivibex.android.R;
import com.mivibex.android.ResultsActivity;
import com.mivibex.android.network.Product;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Typed and scanned codes in BarcodeActivity, opened from the main screen. */
public class BarcodeActivityTest extends AppTestBase {

	/**
	 * Expected text for code 6901234567892, as a typed search shows it and a scanned EAN-13 passes
	 * it in the "results" extra: one "label: value" line per field, each ending in a newline.
	 */
	private static final String TEA_GS1 = "企业名称: 杭州示例茶业有限公司\n企业地址: 浙江省杭州市西湖区龙井路 1 号\n"
			+ "企业信息: 示例编码机构注册企业\n商品名称: 湖畔龙井茶 250g 礼盒\n商标名称: 湖畔\n产品规格: 250g\n"
			+ "产品简介: 明前特级龙井\n产品描述: 西湖产区明前采摘，手工炒制。\n外包装高度: 120 mm\n外包装宽度: 200 mm\n"
			+ "外包装深度: 80 mm\n净含量: 250 g\n毛重: 600 g\n净重: 250 g\n包装类型代码: BX\n包装材料代码: PA\n"
			+ "产品分类代码: 10000115\n其他信息: 保质期 18 个月\n";

	/**
	 * Stays null in tests that never open the scanner, so the teardown skips it.
	 */
	private ActivityController<BarcodeActivity> scanner;
	/**
	 * Shadow of the last MediaPlayer created. STARTED means the beep played; PREPARED means it was
	 * loaded but not played.
	 */
	private ShadowMediaPlayer beep;

	@Before
	public void beepPlayer() {
		// Gives every data source a 100 ms duration and no preparation delay, so the shadow can
		// prepare the beep.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = shadow);
	}

	@After
	public void closeCamera() {
		// Pause, stop and destroy follow the lifecycle order, so the scanner's pause handling runs
		// before the next test.
		if (scanner != null)
			scanner.pause().stop().destroy();
	}

	/** Opens the main screen and waits until it has fetched and stored the ads (its thread then asks for the version). */
	static MiviBexActivity openMainScreen() throws Exception {
		final long asked = versionRequests();
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		waitFor("the ads", () -> versionRequests() > asked);
		return main;
	}

	private static long versionRequests() {
		return backend.requests().stream().filter(r -> r.uri.contains("getversion.php")).count();
	}

	/** Taps the main screen's button and opens the scanner with the intent it starts. */
	private BarcodeActivity openScanner(int button) throws Exception {
		// The click only records an intent. Robolectric does not launch it, so the scanner is
		// built from that intent, keeping the extras that choose the 1D or 2D mode.
		openMainScreen().findViewById(button).performClick();
		scanner = Robolectric.buildActivity(BarcodeActivity.class, waitForStarted(BarcodeActivity.class)).setup();
		return scanner.get();
	}

	private static void search(BarcodeActivity activity, String code) {
		((EditText) activity.findViewById(R.id.barcodeInputField)).setText(code);
		activity.findViewById(R.id.barcode_search_bt).performClick();
	}

	private static String dialogMessage() throws Exception {
		// The dialog may come from a worker thread, so this polls instead of reading the dialog at
		// once.
		waitFor("a dialog", () -> latestDialogMessage() != null);
		return latestDialogMessage();
	}

	/** Starts the camera on the preview surface, which Robolectric never creates itself. */
	private static Camera startCamera(BarcodeActivity activity) {
		// surfaceCreated is called by hand with the layout's own holder, which opens the camera as
		// the surface callback would.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.previewSurface)).getHolder());
		return openCamera();
	}

	/** The camera that CameraManager holds open, or null. */
	private static Camera openCamera() {
		// Reads CameraManager's private field directly; the tests use it to see whether the camera
		// is open.
		return ReflectionHelpers.getField(CameraManager.get(), "mCamera");
	}

	/**
	 * A 640x480 NV21 preview frame showing the code: white luminance, black modules, grey chroma. As an
	 * upright phone delivers it, a code level on the screen runs along the frame's short side.
	 */
	private static byte[] frame(BarcodeFormat format, String code, int width, int height) throws Exception {
		// Width and height are size hints. For EAN-13 at 400x120, m is 400 wide and 120 high, so
		// left = (640 - 120) / 2 = 260 and top = (480 - 400) / 2 = 40.
		BitMatrix m = new MultiFormatWriter().encode(code, format, width, height);
		// The NV21 Y plane of 640 * 480 bytes, followed by half as many interleaved chroma bytes.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, 0, 640 * 480, (byte) 255);
		Arrays.fill(f, 640 * 480, f.length, (byte) 128);
		int left = (640 - m.getHeight()) / 2, top = (480 - m.getWidth()) / 2;
		// Module (x, y) goes to frame row top + width - 1 - x and column left + y. The handler's
		// turn maps frame pixel (c, r) to row c and column 479 - r, which puts the module back at
		// column 40 + x and row 260 + y, upright.
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					f[(top + m.getWidth() - 1 - x) * 640 + left + y] = 0;
		return f;
	}

	@Test
	public void typedEan13ShowsItsGs1DataAndTheAdOpensItsLink() throws Exception {
		BarcodeActivity activity = openScanner(R.id.GS1Button);
		search(activity, "6901234567892");
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class,
				waitForStarted(ResultsActivity.class)).setup().get();
		assertEquals(TEA_GS1, ((TextView) results.findViewById(R.id.Results_text)).getText().toString());
		results.findViewById(R.id.resadview).performClick();
		// Only the ACTION_VIEW intent is wanted; waitForStarted skips any other activity intents
		// started before it.
		assertEquals(activity.m_adurl, waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
		assertTrue(activity.m_adurl.startsWith(backend.baseUrl()));
	}

	@Test
	public void typed2DCodeGoesToProductLoading() throws Exception {
		search(openScanner(R.id.barcode_bt), "MVB-2D-0001");
		assertEquals("MVB-2D-0001", waitForStarted(ProductLoaderActivity.class).getStringExtra("product_id"));
	}

	@Test
	public void scannedEan13BeepsVibratesAndShowsItsGs1Data() throws Exception {
		Camera camera = startCamera(openScanner(R.id.GS1Button));
		// One frame is enough here: on start, the handler already has a frame request waiting for
		// the preview callback.
		shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.EAN_13, "6901234567892", 400, 120));
		Intent results = waitForStarted(ResultsActivity.class);
		assertEquals(TEA_GS1, results.getStringExtra("results"));
		assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator reports the length of the last vibration, which is 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void typed1DCodesGoByLengthAndDigits() throws Exception {
		BarcodeActivity activity = openScanner(R.id.GS1Button);
		// The cases below show the routing: 7 digits is refused, 8 digits gets GS1 data, 16 digits
		// gets the no-results text, a 20-digit code starting with 8 opens details on the 6131nfc
		// path, and text that is not all digits goes to product loading.
		search(activity, "1234567");
		assertEquals(activity.getString(R.string.GS1_InputLengthError), dialogMessage());
		search(activity, "96385074");
		assertEquals("企业名称: 示例食品有限公司\n商品名称: 核桃糕 小包装\n",
				waitForStarted(ResultsActivity.class).getStringExtra("results"));
		search(activity, "1234567890123456");
		assertEquals(activity.getString(R.string.search_no_results),
				waitForStarted(ResultsActivity.class).getStringExtra("results"));
		search(activity, "81234567890123456789");
		Product drug = (Product) waitForStarted(ProductDetailsActivity.class).getSerializableExtra("product");
		assertEquals(backend.baseUrl() + "/6131nfc/android_query.php?itemUID=81234567890123456789",
				drug.getDetails()[0].getUrl());
		search(activity, "MVB-TEA-001");
		assertEquals("MVB-TEA-001", waitForStarted(ProductLoaderActivity.class).getStringExtra("product_id"));
		// With no active network, the same EAN-13 that works in the first test stops at a dialog.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search(activity, "6901234567892");
		assertEquals(activity.getString(R.string.network_unavailable), dialogMessage());
	}

	@Test
	public void backWhileA1DCodeIsLookedUpStillShowsItsAnswer() throws Exception {
		BarcodeActivity activity = openScanner(R.id.GS1Button);
		// Port 0 asks for any free port, and a backlog of 1 is enough for the one request. The
		// timeout makes accept fail rather than hang if the app never connects.
		try (ServerSocket gs1 = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			gs1.setSoTimeout(10000);
			HttpCommunication.DEFAULT_URL_HEADER = "http://127.0.0.1:" + gs1.getLocalPort() + "/service/";
			search(activity, "96385074");
			try (Socket held = gs1.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(held.getInputStream()));
				// Reads the request up to the blank line that ends its headers, so the app is
				// waiting for its answer while back is pressed.
				while (!request.readLine().isEmpty()) {
				}
				ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
				// Lets the back press reach the progress dialog's handlers before the answer is
				// sent.
				shadowOf(Looper.getMainLooper()).idle();
				byte[] xml = "<gs1><firmData><firmName>示例食品有限公司</firmName></firmData></gs1>".getBytes("UTF-8");
				// Content-Length tells the client where the body ends while the socket is still
				// open.
				held.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + xml.length + "\r\n\r\n").getBytes());
				held.getOutputStream().write(xml);
			}
		}
		assertEquals("企业名称: 示例食品有限公司\n", waitForStarted(ResultsActivity.class).getStringExtra("results"));
	}

	@Test
	public void aGs1AnswerWithoutAFirmBlockSaysNotFound() {
		// Called directly on the parser: an answer without firmData gives the not-found text.
		assertEquals("系统中未查询到相关商品信息，请核对后重新查询！", HttpCommunication.getInstance()
				.ParseGS1RspXML(new ByteArrayInputStream("<gs1><code>12345670</code></gs1>".getBytes())));
	}

	@Test
	public void typed2DCodeNeedsTextAndNetwork() throws Exception {
		BarcodeActivity activity = openScanner(R.id.barcode_bt);
		// An empty code in 2D mode gets the length error.
		search(activity, "");
		assertEquals(activity.getString(R.string.GS2D_CodeLengthError), dialogMessage());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search(activity, "MVB-2D-0001");
		assertEquals(activity.getString(R.string.network_unavailable), dialogMessage());
	}

	@Test
	public void silent2DScanWithFlashGoesToProductLoading() throws Exception {
		// Sound and vibration are switched off in the app's settings before the scanner reads
		// them.
		MivibexApplication.getInstance().savePlaySound(false);
		MivibexApplication.getInstance().savePlayVibrator(false);
		BarcodeActivity activity = openScanner(R.id.barcode_bt);
		Camera camera = startCamera(activity);
		ImageView flash = (ImageView) activity.findViewById(R.id.flash_bt);
		flash.performClick();
		// Each tap switches both the button's drawable and the camera's flash mode, between torch
		// and off.
		assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "MVB-2D-0001", 300, 300));
		assertEquals("MVB-2D-0001", waitForStarted(ProductLoaderActivity.class).getStringExtra("product_id"));
		assertEquals(ShadowMediaPlayer.State.PREPARED, beep.getState());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Zero means the scan did not vibrate.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void oneDScanSkipsQrCodesAndReopensTheCameraAfterAnErrorDialog() throws Exception {
		BarcodeActivity activity = openScanner(R.id.GS1Button);
		final Camera camera = startCamera(activity);
		// In 1D mode this QR frame is not decoded, which fails the frame, and the handler asks the
		// camera for the next one.
		shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "MVB-2D-0001", 300, 300));
		// The camera takes a frame only once the last one failed; repeat until one is decoded.
		final byte[] shortCode = frame(BarcodeFormat.CODE_128, "1234567", 400, 120);
		waitFor("the length error", () -> {
			shadowOf(camera).invokePreviewCallback(shortCode);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		assertEquals(activity.getString(R.string.GS1_InputLengthError), dialogMessage());
		// The camera is closed while the error dialog is showing.
		assertNull(openCamera());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the dialog is expected to open the camera again.
		waitFor("the camera again", () -> openCamera() != null);
	}
}
