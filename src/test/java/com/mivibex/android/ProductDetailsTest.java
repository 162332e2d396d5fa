/*
 * Exercises ProductDetailsActivity and the screens it opens: paging, picture and list screens, the
 * web screen's link handling, text with unclosed tags, and cancelling the image loader. Most tests
 * get a real details intent from ProductLoaderTest.detailsFor, which looks a code up on the
 * backend. The product data therefore comes from the backend's answer for that code. screen keeps
 * the ActivityController for tests that drive the lifecycle, details returns only the activity,
 * and opened builds the screen of the given class from the intent started for it. Images load in
 * the background, so tests poll with waitFor until mState.loadedImages holds the expected count.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.android.network.ImageLoader;
import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductScreen;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The details pages of a product, and the screens they open. */
public class ProductDetailsTest extends AppTestBase {

	private static ProductDetailsActivity details(String code) throws Exception {
		return screen(code).get();
	}

	private static ActivityController<ProductDetailsActivity> screen(String code) throws Exception {
		return Robolectric.buildActivity(ProductDetailsActivity.class, ProductLoaderTest.detailsFor(code)).setup();
	}

	private static <T extends AbstractProductDetailsActivity> T opened(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, waitForStarted(screen)).setup().get();
	}

	private static Bitmap shown(ImageView image) {
		// Assumes the image view holds a BitmapDrawable; any other drawable makes the cast throw
		// ClassCastException.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void aProductLoadedWhileTheDetailsAreOpenReplacesTheirPages() throws Exception {
		ProductDetailsActivity details = details("MVB-TEA-001");
		// The tea product's details stay open while a second code is loaded. The open screen must
		// take the new product, leaving one page and an empty page indicator.
		ProductLoaderActivity loader = ProductLoaderTest.load("MVB-2D-0001");
		// The loader finishing marks the end of the reload, so it is what waitFor polls.
		waitFor("the reload", loader::isFinishing);
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.dragableSpace)).getChildCount());
		assertEquals(0, ((ViewGroup) details.findViewById(R.id.pageIndicatorLayout)).getChildCount());
	}

	@Test
	public void aProductLoadedAfterGoingHomeByTheTitleLogoOpensItsDetails() throws Exception {
		ActivityController<ProductDetailsActivity> details = screen("MVB-TEA-001");
		// Page 2 of the tea product is a list screen, and clicking its first item opens a
		// sub-details screen.
		ViewGroup list = ((ViewGroup) details.get().findViewById(R.id.dragableSpace)).getChildAt(2).findViewById(R.id.screenList);
		list.getChildAt(0).performClick();
		opened(ProductSubDetailsActivity.class).findViewById(R.id.headerlogo).performClick();
		Intent home = waitForStarted(MiviBexActivity.class);
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After the old details screen is gone, loading another code must still start
		// ProductDetailsActivity, and detailsFor waits for exactly that intent.
		details.pause().stop().destroy(); // as the clear-top does
		ProductLoaderTest.detailsFor("MVB-2D-0001");
	}

	@Test
	public void theProductsPagesOpenOnTheFirstAndSwipeWithTheirDots() throws Exception {
		ActivityController<ProductDetailsActivity> screen = screen("MVB-TEA-001");
		ProductDetailsActivity details = screen.get();
		// Idling the main looper runs any work the screen posted during setup, so the page counts
		// and the current page have settled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		WorkspaceView pages = details.findViewById(R.id.dragableSpace);
		ViewGroup dots = details.findViewById(R.id.pageIndicatorLayout);
		assertEquals(4, pages.getChildCount());
		assertEquals(4, dots.getChildCount());
		int from = 0, to = 1;
		assertEquals(from, pages.getCurrentViewIndex());
		assertTrue(dots.getChildAt(from).isSelected());

		int[] at = new int[2];
		pages.getLocationInWindow(at);
		// The swipe runs at mid-height from 80% of the width, through the middle, to 20%, right to
		// left, which moves one page forward. With a 480-pixel-wide view the points are 384, 240
		// and 96.
		float y = at[1] + pages.getHeight() / 2f, x0 = pages.getWidth() * 0.8f;
		float[] xs = { x0, pages.getWidth() / 2f, pages.getWidth() - x0 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The three events share the down time t and are 20 ms apart. They go through the
		// activity's dispatchTouchEvent, so the whole touch path down to WorkspaceView is used.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0);
			details.dispatchTouchEvent(e);
			e.recycle();
		}
		assertEquals(to, pages.getCurrentViewIndex());
		assertTrue(dots.getChildAt(to).isSelected());
		assertFalse(dots.getChildAt(from).isSelected());
		// a rotation keeps the page
		assertEquals(to, ((WorkspaceView) screen.recreate().get().findViewById(R.id.dragableSpace)).getCurrentViewIndex());

		// Page 0 is the text screen, showing the title and body from the backend's product.
		View text = pages.getChildAt(0);
		assertEquals("产品介绍", ((TextView) text.findViewById(R.id.screenTitle)).getText().toString());
		assertEquals("湖畔龙井，明前特级，产自杭州西湖产区。",
				((TextView) text.findViewById(R.id.screenText)).getText().toString());
	}

	@Test
	public void pictureScreensShowTheirImagesAndListItemsOpenSubScreens() throws Exception {
		final ProductDetailsActivity details = details("MVB-TEA-001");
		View picture = ((ViewGroup) details.findViewById(R.id.dragableSpace)).getChildAt(1);
		// Both picture URLs must have loaded before the shown bitmap can be compared, by identity,
		// with the cached one.
		waitFor("both images", () -> details.mState.loadedImages.size() == 2);
		String images = backend.baseUrl() + "/images/";
		ImageView image = picture.findViewById(R.id.screenImage);
		assertSame(details.mState.loadedImages.get(images + "longjing-box.png"), shown(image));
		// Clicking the image steps from the box picture to the leaf picture.
		image.performClick();
		assertSame(details.mState.loadedImages.get(images + "longjing-leaf.png"), shown(image));
		assertEquals(View.GONE, picture.findViewById(R.id.screenText).getVisibility());

		ViewGroup list = ((ViewGroup) details.findViewById(R.id.dragableSpace)).getChildAt(2).findViewById(R.id.screenList);
		assertEquals(2, list.getChildCount());
		// The second list item opens a sub screen that shows that item's title and text.
		list.getChildAt(1).performClick();
		ProductSubDetailsActivity sub = opened(ProductSubDetailsActivity.class);
		assertEquals("冲泡方法", ((TextView) sub.findViewById(R.id.screenTitle)).getText().toString());
		assertEquals("80℃ 水温，玻璃杯冲泡，先注水后投茶。", ((TextView) sub.findViewById(R.id.screenText)).getText().toString());

		// Backing out leaves the tea details before the video product is loaded. Its one picture,
		// when clicked, starts VideoActivity with the video's URL in the video_url extra.
		details.onBackPressed();
		final ProductDetailsActivity video = details("MVB-VIDEO-001");
		waitFor("the video's picture", () -> video.mState.loadedImages.size() == 1);
		assertEquals(View.GONE, video.findViewById(R.id.screenText).getVisibility());
		video.findViewById(R.id.screenImage).performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "/media/jasmine-tea.mp4", viewer.getStringExtra("video_url"));
	}

	@Test
	public void aUrlScreenLoadsInTheWebViewAndItsSubScreenLinksOpenThem() throws Exception {
		ProductDetailsActivity details = details("MVB-TEA-001");
		// Page 3 is the web screen, which loads android_query.php with the product's code as
		// itemUID.
		CustomWebView web = ((ViewGroup) details.findViewById(R.id.dragableSpace)).getChildAt(3).findViewById(R.id.screenWeb);
		String page = backend.baseUrl() + "/6131nfc/android_query.php?itemUID=";
		assertEquals(page + "MVB-TEA-001", shadowOf((WebView) web).getLastLoadedUrl());

		// Whether a query-page link opens a sub screen depends on its itemUID, not only on the
		// page. This numeric code is taken over, so the client returns true and a sub-details
		// screen loads the URL, while MVB-2D-0001 below stays in the view.
		assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, page + "6901234567892"));
		ProductSubDetailsActivity sub = opened(ProductSubDetailsActivity.class);
		assertEquals(page + "6901234567892", shadowOf((WebView) sub.findViewById(R.id.screenWeb)).getLastLoadedUrl());

		// any other link stays in the page, which then zooms
		assertFalse(web.isExternalPage());
		// Staying in the view switches isExternalPage from false to true and shows the
		// double_tap_remider toast.
		shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, page + "MVB-2D-0001");
		assertEquals(page + "MVB-2D-0001", shadowOf((WebView) web).getLastLoadedUrl());
		assertTrue(web.isExternalPage());
		assertEquals(details.getString(R.string.double_tap_remider), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageWithUnclosedTagsShowsItsText() throws Exception {
		// The text holds URL, VIDEO and FBLIKE tags that are never closed, and the screen must
		// show it unchanged.
		String text = "见 [URL]http://127.0.0.1/a [VIDEO]v.mp4 [FBLIKE]3";
		// The product is built in code and passed as the product extra, so no backend lookup takes
		// part.
		ProductScreen page = new ProductScreen();
		page.setTitle("说明");
		page.setType("text");
		page.setText(text);
		Product product = new Product();
		product.setName("示例");
		product.setDetails(new ProductScreen[] { page });
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("product", product))
				.setup().get();
		assertEquals(text, ((TextView) details.findViewById(R.id.screenText)).getText().toString());
	}

	@Test
	public void aCancelledImageLoaderFetchesNoFurtherImages() throws Exception {
		final String next = "/images/longjing-leaf.png";
		// The listener does nothing, because the test only checks whether the second URL is ever
		// requested.
		final ImageLoader loader = new ImageLoader(new ImageLoader.ImageLoaderListener() {
			public void imageLoaded(ImageLoader.ImageUrl imageUrl) {
			}

			public void allImagesLoaded() {
			}
		});
		// A loopback socket with backlog 1 accepts the first image request and never answers it.
		// The 10-second timeout keeps accept from blocking the test for good if no request
		// arrives.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			slow.setSoTimeout(10000);
			// The first URL points at that socket and the second at the backend, so the loader is
			// stuck on the first when it is cancelled.
			loader.execute(new ImageLoader.ImageUrl("http://127.0.0.1:" + slow.getLocalPort() + "/slow.png", 100, 0, null),
					new ImageLoader.ImageUrl(backend.baseUrl() + next, 100, 0, null));
			Socket held = slow.accept();
			loader.cancel(true); // as the details screen does when it pauses
			slow.close();
			held.close(); // the request in flight fails
		}
		// The loader must reach FINISHED before the recorded requests are checked; otherwise a
		// second fetch could still be on its way.
		waitFor("the loader to end", () -> loader.getStatus() == AsyncTask.Status.FINISHED);
		// No recorded request may begin with the second image's path, which shows the loop stopped
		// after the cancelled request.
		assertFalse(backend.requests().stream().anyMatch(r -> r.uri.startsWith(next)));
	}
}
