package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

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
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent main = waitForStarted(MiviBexActivity.class);

		MiviBexActivity activity = Robolectric.buildActivity(MiviBexActivity.class, main).setup().get();
		assertNotNull(activity.findViewById(R.id.idButton));
		System.out.println("Main screen open: " + activity.getTitle());
	}
}
