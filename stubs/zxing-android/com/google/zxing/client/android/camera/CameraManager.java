/*
 * A small stand-in for ZXing's Android client class CameraManager, written for this app.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One shared back camera on android.hardware.Camera. All calls come from the main thread, which
 * is also where the camera delivers its callbacks.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** Time between the end of one focus pass and the next. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager sCameraManager;

	private final boolean mIsTablet;
	private Camera mCamera;
	private Point mPreviewSize;
	private boolean mPreviewing;

	// Where the next preview frame and the next focus result go. Each is cleared once used.
	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mAutoFocusHandler;
	private int mAutoFocusMessage;

	/**
	 * Gets one frame only: the camera may keep calling a one-shot callback, so every frame after
	 * the first one of a request is dropped.
	 */
	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			if (handler != null && mPreviewSize != null) {
				mPreviewHandler = null;
				handler.obtainMessage(mPreviewMessage, mPreviewSize.x, mPreviewSize.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = mAutoFocusHandler;
			if (handler != null) {
				mAutoFocusHandler = null;
				handler.sendMessageDelayed(handler.obtainMessage(mAutoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	/**
	 * The screen is portrait. A phone's camera lies landscape, so its preview is turned 90
	 * degrees; a medium-density tablet keeps the camera's own orientation.
	 */
	public static void init(Context context, boolean isTablet) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager(isTablet);
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	private CameraManager(boolean isTablet) {
		mIsTablet = isTablet;
	}

	/**
	 * Opens the camera on the first call and shows the preview on the given surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			Camera camera = Camera.open();
			if (camera == null) {
				throw new IOException("No back-facing camera");
			}
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				camera.release();
				throw e;
			}
			if (!mIsTablet) {
				camera.setDisplayOrientation(90);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			mPreviewSize = new Point(size.width, size.height);
			mCamera = camera;
		} else {
			mCamera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
			mPreviewSize = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.cancelAutoFocus();
			mCamera.stopPreview();
			mPreviewing = false;
		}
		mPreviewHandler = null;
		mAutoFocusHandler = null;
	}

	/**
	 * Sends the next preview frame once to handler as message what: obj is the NV21 data, arg1
	 * and arg2 the preview width and height.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * Starts a focus pass; when it ends, handler gets message what (obj is the success flag) after
	 * AUTO_FOCUS_INTERVAL_MS. Cameras without auto-focus are left as they are.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mAutoFocusHandler = handler;
			mAutoFocusMessage = what;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (RuntimeException e) {
				mAutoFocusHandler = null;
				Log.w(TAG, "Auto-focus failed", e);
			}
		}
	}

	/**
	 * Torch on or flash off. A camera without a torch keeps its setting.
	 */
	public void setFlashState(boolean on) {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			} catch (RuntimeException e) {
				Log.w(TAG, "Flash not set", e);
			}
		}
	}
}
