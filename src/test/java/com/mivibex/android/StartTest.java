/*
 * Starts the app from its launcher intent and follows SplashActivity through to the main screen.
 * It checks which backend calls a first and a later launch make, and that a splash closed early
 * starts nothing. urisSince lists the request paths the backend recorded from a given index, so
 * each launch is compared only with its own requests.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivibex.standin.BackendStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its user does: from the launcher, against the backend stand-in.
 */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheMainScreenAfterTheSplash() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the package manager, so this also checks that the splash
		// screen is the app's launcher entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent main = waitForStarted(MiviBexActivity.class);

		MiviBexActivity activity = Robolectric.buildActivity(MiviBexActivity.class, main).setup().get();
		assertNotNull(activity.findViewById(R.id.idButton));
		System.out.println("Main screen open: " + activity.getTitle());
	}

	@Test
	public void firstLaunchRegistersAndALaterLaunchAsksForTheLatestVersion() throws Exception {
		MivibexApplication app = MivibexApplication.getInstance();
		int before = backend.requests().size();
		// On the first launch the only request is exeCmd.action, and afterwards the app holds a
		// CID starting with CID-.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStarted(MiviBexActivity.class);
		String cid = app.getAppCID();
		assertTrue(cid, cid.startsWith("CID-"));
		assertEquals(Arrays.asList("/client/exeCmd.action"), urisSince(before));

		before = backend.requests().size();
		// m_CONNECT_WAITNUM is set to 10 before the second launch. That launch must keep the same
		// CID and send only getversion.php.
		SplashActivity.m_CONNECT_WAITNUM = 10;
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStarted(MiviBexActivity.class);
		assertEquals(cid, app.getAppCID());
		assertEquals(Arrays.asList("/service/getversion.php"), urisSince(before));
	}

	@Test
	public void backingOutOfTheSplashOpensNoMainScreen() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		// The splash's worker threads are joined first, and after the countdown the main looper is
		// idled to run anything still scheduled. After all that, no activity may have been
		// started.
		joinWorkerThreads();
		Thread.sleep(3000); // past the countdown
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static List<String> urisSince(int index) {
		List<String> uris = new ArrayList<String>();
		// subList from the size recorded before the launch up to the current size gives exactly
		// the requests made since then.
		for (BackendStandIn.Recorded r : backend.requests().subList(index, backend.requests().size())) {
			uris.add(r.uri);
		}
		return uris;
	}
}
