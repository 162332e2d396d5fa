/*
 * Shows a single alert over an otherwise empty activity. The "exception" extra goes only to the
 * debug log; the user always sees the fixed no-connection message.
 */
package com.mivibex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells the user that a request failed and closes when the dialog does.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getClass().getSimpleName(), "Error: " + getIntent().getStringExtra("exception"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.error_no_connection);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Back or an outside touch cancels the dialog rather than clicking it, so without this
		// listener the blank activity would stay open.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}
}
