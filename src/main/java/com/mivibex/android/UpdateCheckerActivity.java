/*
 * Screen that runs an UpdateChecker each time it resumes and turns the outcome into an activity
 * result for its caller. Checker callbacks arrive through the listener methods: onPreChecking
 * shows a progress dialog, and onUpdatesChecked saves the bundle into the application's update
 * preferences and branches on its result value. finishIfNotDeprecated is the shared exit. It
 * rereads the stored result, so a stored deprecated outcome blocks with the mandatory dialog and
 * RESULT_DEPRECATED, while any other stored state simply finishes.
 */
package com.mivibex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.mivibex.android.network.UpdateChecker;

public class UpdateCheckerActivity extends Activity implements
		UpdateChecker.UpdateCheckerListener {

	private static final int DIALOG_CHECKING = 1;
	private static final int DIALOG_DEPRECATED = 2;
	private static final int DIALOG_OLD = 3;

	/**
	 * Result code handed to the caller when the stored check marks this version as unusable.
	 */
	public static final int RESULT_DEPRECATED = 123;
	/**
	 * Set in onResume and cleared in onPause, so isRunning reports whether the check screen is in
	 * front.
	 */
	private static boolean mRunning = false;
	
	public static boolean isRunning() {
		return mRunning;
	}

	private UpdateChecker mUpdateChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocationUtils.refresh(getApplicationContext());
		ScreenUtils.refresh(getWindowManager().getDefaultDisplay());
	}

	@Override
	protected void onResume() {
		mRunning = true;
		super.onResume();

		// A new checker is built on every resume because onPause cancels the previous one.
		mUpdateChecker = new UpdateChecker(this);
		mUpdateChecker.execute();
	}

	@Override
	public void onPreChecking() {
		showDialog(DIALOG_CHECKING);
	}

	@Override
	public void onUpdatesChecked(Bundle args) {
		dismissDialog(DIALOG_CHECKING);
		// Saved before branching so finishIfNotDeprecated sees this result: for deprecated it
		// shows the blocking dialog, and for error the file now holds error, so the screen
		// finishes.
		MivibexApplication.getInstance().setUpdate(args);
		String result = args.getString(MivibexApplication.UPDATE_RESULT);
		if (MivibexApplication.UPDATE_RESULT_DEPRECATED.equals(result)) {
			finishIfNotDeprecated();
		} else if (MivibexApplication.UPDATE_RESULT_OLD.equals(result)) {
			setResult(Activity.RESULT_CANCELED); // Update not mandatory, go on
													// Mivibex1.
			showDialog(DIALOG_OLD, args);
		} else if (MivibexApplication.UPDATE_RESULT_ERROR.equals(result)) {
			Log.d("UpdateCheckerActivity",
					"Error: " + args.getString("reason") + " "
							+ args.getString("errorCode"));
			setResult(Activity.RESULT_CANCELED); // Update not mandatory, go on
													// Mivibex1.
			finishIfNotDeprecated();
		} else {
			// Reached for ok and also for a missing or unrecognised result, which are treated as
			// success.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onError(Exception e) {
		// No bundle is saved on this path, so the exit rests on the previous check; a stored
		// deprecated result still shows the mandatory dialog.
		dismissDialog(DIALOG_CHECKING);
		setResult(Activity.RESULT_CANCELED); // Update not mandatory, go on
												// Mivibex1.
		finishIfNotDeprecated();
	}

	@Override
	protected void onPause() {
		if (mUpdateChecker != null) {
			mUpdateChecker.cancel(true);
		}
		super.onPause();
		mRunning = false;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		// Stays empty when no args are passed; the progress dialog gets none and does not use it.
		String latestVersion = "";
		if (args != null) {
			latestVersion = args.getString("latestVersion");
		}

		AlertDialog.Builder builder;
		// Managed dialogs are created once per id, so the version text comes from the args of the
		// first showDialog call for that id.
		switch (id) {
		case DIALOG_CHECKING:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(R.string.app_name);
			progress.setIcon(android.R.drawable.ic_dialog_info);
			progress.setMessage(getString(R.string.update_checking));
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the progress dialog still goes through the deprecation check,
					// so cancelling cannot skip a stored mandatory update.
					finishIfNotDeprecated(dialog);
				}
			});
			dialog = progress;
			break;
		case DIALOG_DEPRECATED:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(
					String.format(getString(R.string.update_mandatory),
							latestVersion))
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both the button and cancel leave with RESULT_DEPRECATED,
									// which finishIfNotDeprecated set before showing this dialog.
									finish(dialog);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish(dialog);
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_OLD:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(
					String.format(getString(R.string.update_optional),
							latestVersion))
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Leaves with RESULT_CANCELED, set in onUpdatesChecked before
									// this dialog was shown.
									finish(dialog);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish(dialog);
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	private void finish(DialogInterface dialog) {
		dialog.dismiss();
		finish();
	}

	private void finishIfNotDeprecated(DialogInterface dialog) {
		dialog.dismiss();
		finishIfNotDeprecated();
	}

	private void finishIfNotDeprecated() {
		MivibexApplication application = MivibexApplication.getInstance();
		if (application.isVersionDeprecated()) {
			if (mUpdateChecker != null) {
				// Stops the checker so no later callback replaces the mandatory dialog.
				mUpdateChecker.cancel(true);
			}
			setResult(RESULT_DEPRECATED);
			showDialog(DIALOG_DEPRECATED, application.getUpdate());
		} else {
			finish();
		}
	}

}
