/*
 * Tests SearchActivity. Typing a term sends a find request to the backend and lists the product
 * names found, and a tap opens that product's details. A term without matches shows the no-results
 * view, a failed request opens the error screen, and with no active network the field is locked.
 * Results arrive in the background, so the tests poll with waitFor before reading the list
 * adapter.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.android.network.Product;
import com.mivibex.standin.BackendStandIn.Recorded;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Product search from the main screen. */
public class ProductSearchTest extends AppTestBase {

	private static SearchActivity openSearch() throws Exception {
		// The search screen is reached through the main screen's openSearch with a null view, and
		// is built from the intent that call starts.
		Robolectric.buildActivity(MiviBexActivity.class).setup().get().openSearch(null);
		return Robolectric.buildActivity(SearchActivity.class, waitForStarted(SearchActivity.class)).setup().get();
	}

	@Test
	public void typingListsTheNamesFoundAndATapOpensTheDetails() throws Exception {
		final SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.searchField)).setText("龙井");
		final ListView list = search.getListView();
		// Setting the text alone starts the search; no button is pressed.
		waitFor("results", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("湖畔龙井茶", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		boolean asked = false;
		for (Recorded r : backend.requests()) {
			// The term is sent URL-encoded as UTF-8, so its two characters become six
			// percent-escaped bytes.
			asked |= r.uri.equals("/6131nfc/find.php?term=%E9%BE%99%E4%BA%95");
		}
		assertTrue(asked);

		// performItemClick with a null view and id 0 runs the list's item click for position 0.
		list.performItemClick(null, 0, 0);
		Product product = (Product) waitForStarted(ProductDetailsActivity.class).getSerializableExtra("product");
		assertEquals("湖畔龙井茶", product.getName());
	}

	@Test
	public void aTermWithoutMatchSaysSoAndAFailedSearchOpensTheErrorScreen() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText field = search.findViewById(R.id.searchField);
		final View noResults = search.findViewById(R.id.searchNoResults);
		field.setText("咖啡");
		waitFor("no results text", () -> noResults.getVisibility() == View.VISIBLE);
		assertEquals(0, search.getListAdapter().getCount());

		// Pointing the app at a closed port makes the next search fail. The no-results view must
		// be hidden again by the time the error screen starts.
		MivibexApplication.getInstance().saveServerIpAddress(ProductLoaderTest.closedServer());
		field.setText("龙井");
		waitForStarted(ErrorActivity.class);
		assertEquals(View.GONE, noResults.getVisibility());
	}

	@Test
	public void withoutNetworkItToastsAndLocksTheField() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network info is how the connectivity manager reports that there is no
		// network, and it is set before the screen is created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		EditText field = search.findViewById(R.id.searchField);
		// The field is disabled and also unfocusable both ways, so it cannot take focus by touch
		// either.
		assertFalse(field.isEnabled());
		assertFalse(field.isFocusable());
		assertFalse(field.isFocusableInTouchMode());
	}
}
