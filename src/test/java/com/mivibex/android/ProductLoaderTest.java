/*
 * Tests ProductLoaderActivity, which takes a product_id and a scan_type and then opens
 * ProductDetailsActivity, shows a no-product dialog, or starts ErrorActivity. load builds it with
 * both extras, and detailsFor adds the wait for the details intent; ProductDetailsTest uses both
 * as well. closedServer gives a loopback address with nothing behind it, so saving it as the
 * server address makes the next lookup fail. The dialog test draws the error dialog natively to
 * check that the button's text colour differs from the pixel behind it.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.mivibex.android.network.HttpUtils;
import com.mivibex.android.network.Product;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A scanned or typed code is looked up and its product opened. */
public class ProductLoaderTest extends AppTestBase {

	/** The loader as the scanners start it, for the code. */
	static ProductLoaderActivity load(String id) {
		return Robolectric.buildActivity(ProductLoaderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductLoaderActivity.class)
						.putExtra("product_id", id).putExtra("scan_type", HttpUtils.ScanType.NFC)).setup().get();
	}

	/** Looks the code up and returns the intent of the details screen it opens. */
	static Intent detailsFor(String id) throws Exception {
		load(id);
		return waitForStarted(ProductDetailsActivity.class);
	}

	/** A server address where nothing listens. */
	static String closedServer() throws Exception {
		// Port 0 lets the system pick a free port. The socket closes when the block ends, so
		// nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort();
		}
	}

	@Test
	public void anUnknownCodeGivesTheNoProductDialogAndAFailureTheErrorScreen() throws Exception {
		final ProductLoaderActivity loader = load("MVB-NONE-9");
		final String noProduct = loader.getString(R.string.error_no_product, "MVB-NONE-9");
		// The dialog appears only after the background lookup answers, so its message is polled
		// until it equals error_no_product filled with the code.
		waitFor("no-product dialog", () -> noProduct.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The neutral button must end the loader, which the next assert checks through
		// isFinishing.
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(loader.isFinishing());

		// From here on the server address points at a closed port, so the lookup cannot connect.
		// The loader must then start ErrorActivity and finish itself.
		MivibexApplication.getInstance().saveServerIpAddress(closedServer());
		ProductLoaderActivity failing = load("MVB-2D-0001");
		Intent error = waitForStarted(ErrorActivity.class);
		assertTrue(failing.isFinishing());
		// ErrorActivity is built from the started intent and shows the error_no_connection message
		// in its own dialog.
		ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.error_no_connection), shadowOf(dialog).getMessage());
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialogButtonsShowTheirWords() {
		Robolectric.buildActivity(ErrorActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View window = dialog.getWindow().getDecorView();
		// The decor view is drawn into a bitmap, and the pixel at the button's top-left corner is
		// compared with the button's text colour. If the two were equal, the words would not be
		// visible.
		Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(drawn));
		Button ok = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		assertNotEquals(drawn.getPixel(at[0], at[1]), ok.getCurrentTextColor());
	}

	@Test
	public void aProductNamedUnknownOpensTheQueryPageAndADemoCodeTheDemoPage() throws Exception {
		// For 04FFEEDDCCBBAA the details screen loads the query page with mode=10 and a trailing &
		// appended.
		ProductDetailsActivity page = Robolectric.buildActivity(ProductDetailsActivity.class,
				detailsFor("04FFEEDDCCBBAA")).setup().get();
		WebView web = page.findViewById(R.id.screenWeb);
		assertEquals(backend.baseUrl() + "/6131nfc/android_query.php?itemUID=04FFEEDDCCBBAA&mode=10&",
				shadowOf(web).getLastLoadedUrl());

		page.onBackPressed();
		// The request count is taken before the demo code so that any new request would show. The
		// demo code must be answered without the backend, with a PgDemo screen as its first
		// detail.
		int asked = backend.requests().size();
		Intent demo = detailsFor("3707000012ef7d");
		page = Robolectric.buildActivity(ProductDetailsActivity.class, demo).setup().get();
		assertEquals("no request for a demo code", asked, backend.requests().size());
		assertTrue(((Product) demo.getSerializableExtra("product")).getDetails()[0] instanceof PgDemo.ProductScreen);
		View shown = ((ViewGroup) page.findViewById(R.id.dragableSpace)).getChildAt(0);
		// The shown view must be of the same class as the view PgDemo.createProductScreen
		// inflates.
		assertEquals(PgDemo.createProductScreen(page.getLayoutInflater()).getClass(), shown.getClass());
	}
}
