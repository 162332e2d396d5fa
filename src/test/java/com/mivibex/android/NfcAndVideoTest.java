/*
 * Checks that an NFC tag delivered to the NFC status screen is looked up on the backend and opens
 * its product, and that a disabled adapter is reported. It also checks how the video screen plays
 * a URL and how it handles a playback error. nfc(enabled) declares the NFC feature, turns the
 * shadow adapter on or off and returns it; it runs before the NFC screen is built. The video tests
 * build VideoActivity with a video_url extra through play and inspect its VideoView shadow.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.VideoView;

import com.mivibex.android.network.Product;
import com.mivibex.standin.BackendStandIn.Recorded;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** NFC tags from the main screen, and the video viewer. */
public class NfcAndVideoTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The phone's NFC, which Robolectric gives only when the feature is declared. */
	private ShadowNfcAdapter nfc(boolean enabled) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
		nfc.setEnabled(enabled);
		return nfc;
	}

	@Test
	public void aTagOnTheNfcScreenOpensItsProduct() throws Exception {
		ShadowNfcAdapter nfc = nfc(true);
		// openNfcView is called on the main screen directly with a null view, and the intent it
		// starts is then used to build the NFC screen.
		Robolectric.buildActivity(MiviBexActivity.class).setup().get().openNfcView(null);
		ActivityController<NfcStateActivity> screen = Robolectric.buildActivity(NfcStateActivity.class,
				waitForStarted(NfcStateActivity.class)).setup();

		// The system hands the tag to the screen's foreground dispatch.
		byte[] id = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6 };
		// Tag.createMockTag is reached through reflection. It gets one technology code and one
		// empty extras bundle, and the two arrays must have matching lengths.
		Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, id, new int[] { 1 }, new Bundle[] { new Bundle() }, 0L);
		// Sending the foreground-dispatch PendingIntent registered with the adapter plays the part
		// of the system delivering the tag. The intent that results is handed to the screen
		// through newIntent.
		nfc.getIntent().send(app, 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag));
		screen.newIntent(waitForStarted(NfcStateActivity.class));
		// The NFC screen starts ProductLoaderActivity. Building it here runs the lookup, which in
		// turn starts the details screen carrying the product.
		Robolectric.buildActivity(ProductLoaderActivity.class, waitForStarted(ProductLoaderActivity.class)).setup();
		Product product = (Product) waitForStarted(ProductDetailsActivity.class).getSerializableExtra("product");
		assertEquals("NFC 防伪酒标 示例佳酿", product.getName());

		String scanType = null;
		for (Recorded r : backend.requests()) {
			// The lookup term is the tag id in uppercase hex: the bytes 04 A1 B2 C3 D4 E5 F6 give
			// 04A1B2C3D4E5F6. If several requests match, the header of the last one is the one
			// checked.
			if (r.uri.equals("/6131nfc/find.php?term=04A1B2C3D4E5F6")) {
				scanType = r.headers.get("360-scantype");
			}
		}
		assertEquals("nfc", scanType);
	}

	@Test
	public void nfcOffIsToldOf() throws Exception {
		ShadowNfcAdapter nfc = nfc(false);
		Robolectric.buildActivity(NfcStateActivity.class).setup();
		assertEquals(app.getString(R.string.nfc_disabled), ShadowToast.getTextOfLatestToast());
		// With the adapter off, no foreground dispatch may have been enabled for any activity.
		assertNull(nfc.getEnabledActivity());
	}

	private VideoActivity play(String url) {
		return Robolectric.buildActivity(VideoActivity.class,
				new Intent(app, VideoActivity.class).putExtra("video_url", url)).setup().get();
	}

	private static ShadowVideoView videoOf(VideoActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoscreen));
	}

	@Test
	public void theVideoPlaysItsUrl() {
		String url = backend.baseUrl() + "/media/jasmine-tea.mp4";
		ShadowVideoView video = videoOf(play(url));
		assertEquals(url, video.getVideoURIString());
		// START means the view was told to play after its URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void aPlaybackErrorToastsAndCloses() {
		VideoActivity activity = play(backend.baseUrl() + "/media/none.mp4");
		// The error listener is called directly with a null player. It must return true, show the
		// error_loading_video toast and finish the activity.
		assertTrue(videoOf(activity).getOnErrorListener().onError(null, 1, 0));
		assertEquals(app.getString(R.string.error_loading_video), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
