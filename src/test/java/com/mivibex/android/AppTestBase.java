package com.mivibex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.mivibex.android.id5api.ID5Communication;
import com.mivibex.standin.BackendStandIn;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Points every server setting of the app at the backend stand-in, which runs once per test JVM.
 */
@RunWith(AppTestBase.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the stand-in serves with, fails to start under Conscrypt
public abstract class AppTestBase {

	/**
	 * Takes org.apache.http whole from httpclient: android-all holds a few of its classes, and its
	 * SSLSocketFactory does not fit httpclient's https scheme.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected static BackendStandIn backend;

	@Before
	public void pointAtBackend() throws Exception {
		if (backend == null) {
			backend = BackendStandIn.start(0);
			System.setProperty("javax.net.ssl.trustStore", backend.keyStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", BackendStandIn.KEY_STORE_PASSWORD);
		}
		String base = backend.baseUrl();
		HttpCommunication.URL_MIVIBEX_SYSTEM = base + "/client/exeCmd.action";
		HttpCommunication.URL_PATSCodes = base + "/client/exePaitsCmd.action";
		HttpCommunication.DEFAULT_URL_HEADER = base + "/service/";
		HttpCommunication.DEFAULT_URL_6131nfc = base + "/6131nfc";
		// The identity service keeps the app's scheme: the stand-in answers it over TLS only.
		ID5Communication.URL_GZT_CMD = onBackend(ID5Communication.URL_GZT_CMD);
		ID5Communication.URL_ROLL_CHECK = onBackend(ID5Communication.URL_ROLL_CHECK);
		MivibexApplication.DEFAULT_SERVER_URL = base + "/";
		MivibexApplication.getInstance().saveServerIpAddress(base);
		// The app keeps these in statics; each test starts the app afresh.
		SplashActivity.m_CONNECT_WAITNUM = 10;
		HttpCommunication.mInstance = null;
		AdUtils.minstance = null;
		MiviBexActivity.mainInstance = null;
		ProductDetailsActivity.instance = null;
		ReflectionHelpers.setStaticField(MiviBexActivity.class, "mCheckedForUpdatesTime", 0L);
	}

	/** The app's address with its scheme and path on the stand-in: https goes to its TLS port. */
	private static String onBackend(String url) {
		return url.replaceFirst("^\\w+://[^/]+", url.startsWith("https:") ? backend.tlsBaseUrl() : backend.baseUrl());
	}

	/** Lets the app's worker threads end, so that none of them runs into the next test. */
	@After
	public void joinWorkerThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The message of the dialog shown last, or null. */
	protected static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses a button of the dialog shown last and lets its listener run. */
	protected static void clickLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app starts an activity of this class and returns its intent. */
	protected static Intent waitForStarted(final Class<? extends Activity> activity) throws Exception {
		return waitForStarted(new Predicate<Intent>() {
			public boolean test(Intent intent) {
				return intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
			}
		});
	}

	/** Waits until the app starts an activity with an intent like this, passing over the others. */
	protected static Intent waitForStarted(final Predicate<Intent> wanted) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent next; started[0] == null
						&& (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					started[0] = wanted.test(next) ? next : null;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}
}
