package com.mivibex.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.android.AdUtils;
import com.mivibex.android.AppTestBase;
import com.mivibex.android.HttpCommunication;
import com.mivibex.android.MiviBexActivity;
import com.mivibex.android.MivibexApplication;
import com.mivibex.android.R;
import com.mivibex.android.ResultsActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The results screen with its text, product image, stored ad and discount request. */
public class ResultsActivityTest extends AppTestBase {

	/** Opens results with the extras BarcodeActivity passes, after the main screen has stored the ads. */
	private static ResultsActivity openResults(String imageUrl) throws Exception {
		BarcodeActivityTest.openMainScreen();
		Intent intent = new Intent().putExtra("results", "商品名称: 湖畔龙井茶 250g 礼盒\n").putExtra("id", "6901234567892")
				.putExtra("btvisual", 0).putExtra("imageurl", imageUrl);
		return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
	}

	private static void tapDiscount(ResultsActivity activity) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, "获取优惠信息",
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static long discountRequests(String phone) {
		String uri = "/6131nfc/android_discount.php?phone=" + phone + "&strid=6901234567892";
		return backend.requests().stream().filter(r -> r.uri.equals(uri)).count();
	}

	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void resultsShowTextImageAndAdAndTheDiscountAsksForAPhoneNumber() throws Exception {
		ResultsActivity activity = openResults(backend.baseUrl() + "/images/longjing-box.png");
		assertEquals("商品名称: 湖畔龙井茶 250g 礼盒\n", ((TextView) activity.findViewById(R.id.Results_text)).getText().toString());
		final ImageView image = (ImageView) activity.findViewById(R.id.result_image);
		waitFor("the product image", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, width(image));
		assertEquals(480, width((ImageView) activity.findViewById(R.id.resadview)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resadview).getVisibility());

		final long sent = discountRequests("13800138000");
		tapDiscount(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("13800138000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the discount request", () -> discountRequests("13800138000") > sent);
		assertEquals("13800138000", MivibexApplication.getInstance().getPhoneNo());
	}

	@Test
	public void discountIgnoresAOneCharacterEntryAndSendsASavedNumberAtOnce() throws Exception {
		ResultsActivity activity = openResults(null);
		tapDiscount(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", MivibexApplication.getInstance().getPhoneNo());

		MivibexApplication.getInstance().savePhoneNo("13900139000");
		final long sent = discountRequests("13900139000");
		tapDiscount(activity);
		waitFor("the discount request", () -> discountRequests("13900139000") > sent);
	}

	@Test
	public void withNoAdListStoredOrOneWithoutAdsTheAdAreaKeepsItsPlaceholder() throws Exception {
		HttpCommunication.DEFAULT_URL_HEADER = backend.baseUrl() + "/missing/"; // the ad list is not fetched
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		joinWorkerThreads();
		Intent intent = new Intent().putExtra("results", "商品名称: 核桃糕 小包装\n").putExtra("id", "96385074");
		for (String stored : new String[] { null, "<ads><ver>3</ver></ads>" }) {
			if (stored != null) {
				try (FileOutputStream out = main.openFileOutput(AdUtils.LOCAL_CONFIG_NAME, 0)) {
					out.write(stored.getBytes());
				}
				AdUtils.minstance = null;
			}
			ImageView ad = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get().findViewById(R.id.resadview);
			assertEquals(R.drawable.ad, shadowOf(ad.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aProductImageThatFailsToLoadIsHidden() throws Exception {
		ResultsActivity activity = openResults(backend.baseUrl() + "/images/missing");
		final View image = activity.findViewById(R.id.result_image), progress = activity.findViewById(R.id.ret_progress);
		waitFor("the image to be hidden", () -> image.getVisibility() == View.GONE && progress.getVisibility() == View.GONE);
	}
}
