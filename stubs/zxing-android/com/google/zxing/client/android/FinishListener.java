/*
 * A small stand-in for ZXing's Android client class FinishListener, written for this app.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity it was built with when its dialog is clicked or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private final Activity mActivity;

	public FinishListener(Activity activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		mActivity.finish();
	}

	public void onCancel(DialogInterface dialog) {
		mActivity.finish();
	}
}
