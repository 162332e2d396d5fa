package com.mivibex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.mivibex.android.network.HttpUtils;

/**
 * Waits for an NFC tag while on screen and looks its id up as a product.
 */
public class NfcStateActivity extends Activity {

	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;
	private boolean mDispatching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc);
		findViewById(R.id.nfcPhoneAnimation).startAnimation(AnimationUtils.loadAnimation(this, R.anim.nfc_phone));
		findViewById(R.id.nfcTagAnimation).startAnimation(AnimationUtils.loadAnimation(this, R.anim.nfc_tag));

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Tags found while this screen is on top come back to it through onNewIntent
		Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

		// Started by the system for a tag
		lookUpTag(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
			Toast.makeText(getApplicationContext(), R.string.nfc_disabled, Toast.LENGTH_LONG).show();
		} else {
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
			mDispatching = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDispatching) {
			mNfcAdapter.disableForegroundDispatch(this);
			mDispatching = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		lookUpTag(intent);
	}

	private void lookUpTag(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			// The tag id in upper-case hex, e.g. "04A1B2C3D4E5F6"
			StringBuilder id = new StringBuilder();
			for (byte b : tag.getId()) {
				id.append(String.format("%02X", b));
			}
			Intent i = new Intent(getApplicationContext(), ProductLoaderActivity.class);
			i.putExtra("product_id", id.toString());
			i.putExtra("scan_type", HttpUtils.ScanType.NFC);
			startActivity(i);
		}
	}
}
