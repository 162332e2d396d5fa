/*
 * Drives the main screen and the update checker against the shared test backend, setting the
 * latest and minimum versions it reports for each case. Most checks poll through AppTestBase's
 * waitFor, because the app fetches ads and versions on its own threads and posts the results to
 * the main looper.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's ads and new-version offer, and the version handshake.
 */
@Config(shadows = ManagedDialogsShadow.class)
public class AdsAndUpdatesTest extends AppTestBase {

	/**
	 * The backend is static and shared by every test, so versions changed here would leak into the
	 * next test.
	 */
	@After
	public void restoreVersions() {
		backend.setLatestVersion("1.0.6");
		backend.setMinimumVersion("1.0.0");
	}

	@Test
	public void mainScreenFetchesStoresShowsAndRotatesTheAds() throws Exception {
		final MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		// The placeholder and the unset link are captured before the fetch, so later checks can
		// see that real ads replaced them.
		final Drawable placeholder = main.m_adImageView.getDrawable();
		final String unset = main.m_adurl;
		final File files = main.getFilesDir();
		// The configuration and both images must be on disk with data before any display is
		// checked.
		waitFor("ads stored", () -> new File(files, AdUtils.LOCAL_CONFIG_NAME).exists()
				&& new File(files, "ad1.png").length() > 0 && new File(files, "ad2.png").length() > 0);
		waitFor("an ad shown", () -> !main.m_adurl.equals(unset));
		final Drawable first = main.m_adImageView.getDrawable();
		final String firstLink = main.m_adurl;
		assertNotSame(placeholder, first);

		// the ten-second tick
		main.mainHandler.sendEmptyMessage(MiviBexActivity.AD_MESSAGE);
		// The link changes only if the backend serves at least two different ads.
		waitFor("the next ad", () -> !main.m_adurl.equals(firstLink));
		assertNotSame(first, main.m_adImageView.getDrawable());

		String shown = main.m_adurl;
		main.findViewById(R.id.adview).performClick();
		// Other started intents are passed over until an ACTION_VIEW one appears.
		Intent link = waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals(shown, link.getDataString());
		assertTrue(shown.startsWith(backend.baseUrl() + "/6131nfc/android_query.php?itemUID="));
	}

	@Test
	public void aNewerVersionIsOfferedForDownloadAndTheSameVersionIsNot() throws Exception {
		Robolectric.buildActivity(MiviBexActivity.class).setup();
		// With the latest version left at 1.0.6, the screen must not show an offer.
		waitFor("the version asked", () -> backend.requests().stream().anyMatch(r -> r.uri.endsWith("getversion.php")));
		// There is no event to wait for when nothing should happen, so a fixed pause lets a late
		// answer arrive before the looper is drained.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Only the second main screen sees 1.0.7 and makes the offer.
		backend.setLatestVersion("1.0.7");
		Robolectric.buildActivity(MiviBexActivity.class).setup();
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		Intent download = waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals(backend.baseUrl() + "/download/MiviBex-1.0.7.apk", download.getDataString());

		// an error answer offers nothing
		HttpCommunication.DEFAULT_URL_HEADER = backend.baseUrl() + "/missing/";
		// An error answer from the missing path yields an empty version string, which offers
		// nothing.
		assertEquals("", HttpCommunication.getInstance().GetLatestVersion());
	}

	@Test
	public void aMainScreenLeftBeforeTheVersionAnswerShowsNoOffer() throws Exception {
		backend.setLatestVersion("1.0.7");
		// The screen is destroyed before its version answer can be handled.
		Robolectric.buildActivity(MiviBexActivity.class).setup().pause().stop().destroy();
		// The worker thread is joined and the looper drained, so any posted answer has run before
		// the check.
		joinWorkerThreads();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void handshakeOkFinishesAndOldOffersTheOptionalUpdate() throws Exception {
		final UpdateCheckerActivity ok = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
		waitFor("ok", ok::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

		backend.setLatestVersion("1.0.7");
		UpdateCheckerActivity old = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
		String optional = old.getString(R.string.update_optional, "1.0.7");
		waitFor("the optional update", () -> optional.equals(latestDialogMessage()));
		// RESULT_CANCELED is the default result, and showing the optional offer does not change
		// it.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(old).getResultCode());
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(old.isFinishing());
	}

	@Test
	public void deprecatedVersionForcesTheUpdateAndClosesTheMainScreen() throws Exception {
		backend.setLatestVersion("1.0.8");
		// A minimum of 1.0.7 ranks the running version as deprecated, so the update becomes
		// mandatory.
		backend.setMinimumVersion("1.0.7");
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		Intent check = waitForStarted(UpdateCheckerActivity.class);

		UpdateCheckerActivity checker = Robolectric.buildActivity(UpdateCheckerActivity.class, check).setup().get();
		String mandatory = checker.getString(R.string.update_mandatory, "1.0.8");
		waitFor("the mandatory update", () -> mandatory.equals(latestDialogMessage()));
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(checker.isFinishing());
		assertEquals(UpdateCheckerActivity.RESULT_DEPRECATED, shadowOf(checker).getResultCode());

		// The checker's result is handed back by hand, because Robolectric does not deliver
		// results between these activities.
		shadowOf(main).receiveResult(check, shadowOf(checker).getResultCode(), null);
		assertTrue(main.isFinishing());
		// the next start checks again
		Robolectric.buildActivity(MiviBexActivity.class).setup();
		waitForStarted(UpdateCheckerActivity.class);
	}

	@Test
	public void aCancelledCheckIsAskedAgainOnlyFiveMinutesLater() throws Exception {
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		Intent check = waitForStarted(UpdateCheckerActivity.class);
		shadowOf(main).receiveResult(check, Activity.RESULT_CANCELED, null);
		// Reads the private time of the cancelled check, so each round can move it back.
		long cancelled = ReflectionHelpers.getStaticField(MiviBexActivity.class, "mCheckedForUpdatesTime");
		for (int minutes : new int[] { 4, 6 }) {
			// as if the main screen opened that many minutes later
			ReflectionHelpers.setStaticField(MiviBexActivity.class, "mCheckedForUpdatesTime", cancelled - minutes * 60000L);
			main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
			// At 4 minutes (240000 ms back) no check starts, while at 6 minutes one does.
			assertEquals(minutes > 5, shadowOf(main).getNextStartedActivity() != null);
		}
	}
}
