package com.mivibex.android.barcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.mivibex.android.R;
import com.mivibex.android.ScreenUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives the scan from the main thread: preview, auto-focus and one frame request at a time.
 * Frames are decoded on a thread of their own, which answers with decode_succeeded or
 * decode_failed.
 */
public final class BarcodeActivityHandler extends Handler {

	private final BarcodeActivity mActivity;
	private final MultiFormatReader mReader;
	private final HandlerThread mDecodeThread;
	private final Handler mDecodeHandler;
	// Cleared by quitSynchronously, after which late messages are ignored.
	private boolean mRunning;

	public BarcodeActivityHandler(BarcodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		mActivity = activity;

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mReader = new MultiFormatReader();
		mReader.setHints(hints);

		mDecodeThread = new HandlerThread("BarcodeDecode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.decode:
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case R.id.quit:
					Looper.myLooper().quit();
					break;
				}
			}
		};

		mRunning = true;
		restartPreviewAndDecode();
	}

	public void handleMessage(Message message) {
		if (!mRunning) {
			return;
		}
		switch (message.what) {
		case R.id.auto_focus:
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			break;
		case R.id.decode_succeeded:
			mActivity.handleDecode((Result) message.obj, null);
			break;
		case R.id.decode_failed:
			// Next frame.
			CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
			break;
		}
	}

	/**
	 * Stops decoding and the preview and waits for the decode thread to end. Called before the
	 * camera closes.
	 */
	public void quitSynchronously() {
		mRunning = false;
		CameraManager.get().stopPreview();
		mDecodeHandler.removeMessages(R.id.decode);
		Message.obtain(mDecodeHandler, R.id.quit).sendToTarget();
		try {
			mDecodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		mActivity.drawViewfinder();
	}

	/**
	 * Runs on the decode thread. Only the Y plane of the NV21 frame is read, turned the way
	 * CameraManager turns the preview, so that a code level on the screen is read along rows.
	 */
	private void decode(byte[] data, int width, int height) {
		if (!ScreenUtils.isXLargeMediumDensityTablet()) {
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					turned[x * height + height - 1 - y] = data[y * width + x];
			data = turned;
			width = height;
			height = turned.length / width;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result rawResult = null;
		try {
			rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// Nothing found in this frame.
		} finally {
			mReader.reset();
		}

		if (rawResult != null) {
			Message.obtain(this, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(this, R.id.decode_failed).sendToTarget();
		}
	}
}
