/*
 * Queries the product search endpoint over HTTP and turns the JSON reply into a list of Product
 * objects, each holding a tree of ProductScreen nodes. search URL-encodes the term, doGet fetches
 * the body, parseSearchResponse walks the products array, and parseProduct, parseProductScreen and
 * parseSubScreens recurse through the nested screens. cancel may be called from another thread: it
 * sets a volatile flag and aborts whatever request doGet has registered under mMethodLock. Parsing
 * checks the flag before each product and each screen. The flag is never cleared, so after cancel
 * any later product parse on the same instance throws CancellationException.
 */
package com.mivibex.android.network;

import android.util.Log;

import com.mivibex.android.MivibexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONClient {
	/**
	 * Written by cancel on one thread and read on the request thread, so it is volatile to keep
	 * the write visible.
	 */
	private volatile boolean mCancelled = false;
	/**
	 * Guards mMethod, which holds the request in flight and is null between requests.
	 */
	private Object mMethodLock = new Object();
	private HttpGet mMethod;
	/**
	 * Static, so it is shared by all instances; every constructor call overwrites it with the
	 * application's current server path.
	 */
	private static String serverPath = null;
	/**
	 * The encoded term is appended directly after "term=".
	 */
	private static final String NEWSEARCH_URL_PATH = "/6131nfc/find.php?term=";

	public JSONClient() {
		serverPath = MivibexApplication.getInstance().getServerPath();
	}

	private static String getServerUrl(String path) {
		return serverPath + path;
	}

	/**
	 * Builds the request with the given scan type through HttpUtils.createGet(url, st). A
	 * cancellation during the fetch or the parse is logged and yields an empty list. JSONException
	 * and IOException from a failed request or a malformed reply reach the caller.
	 */
	public ArrayList<Product> search(String searchparam, HttpUtils.ScanType st)
			throws JSONException, IOException {
		ArrayList<Product> ret = new ArrayList<Product>();
		try {
			searchparam = URLEncoder.encode(searchparam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(getClass().getName(), e.getMessage());
		}
		try {
			String content = doGet(getServerUrl(NEWSEARCH_URL_PATH
					+ searchparam), st);
			ret = parseSearchResponse(content);
		} catch (CancellationException e) {
			Log.d("canceled search " + searchparam, e.getMessage());
		}
		return ret;
	}

	/**
	 * Passes a null scan type, so doGet falls back to HttpUtils.createGet(url).
	 */
	public ArrayList<Product> search(String searchparam) throws JSONException,
			IOException {
		ArrayList<Product> ret = new ArrayList<Product>();
		try {
			searchparam = URLEncoder.encode(searchparam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(getClass().getName(), e.getMessage());
		}
		try {
			String content = doGet(getServerUrl(NEWSEARCH_URL_PATH
					+ searchparam), null);
			ret = parseSearchResponse(content);
		} catch (CancellationException e) {
			Log.d("canceled search " + searchparam, e.getMessage());
		}
		return ret;
	}

	/**
	 * A null response, or a "result" equal to "unknown", gives an empty list. Any other result
	 * requires a "products" array or a JSONException is thrown. Example:
	 * {"result":"found","products":[{"name":"A"}]} gives one Product named A with no details.
	 */
	private ArrayList<Product> parseSearchResponse(String response)
			throws CancellationException, JSONException {
		ArrayList<Product> ret = new ArrayList<Product>();
		Log.d(getClass().getName(), "Parse search response");
		if (response != null) {
			JSONObject obj = new JSONObject(response);
			String result = obj.getString("result");
			Log.d(getClass().getName(), "Search response result: " + result);
			if (!result.equals("unknown")) {
				JSONArray products = obj.getJSONArray("products");
				Product item;
				int l = products.length();
				for (int i = 0; i < l; i++) {
					item = parseProduct(products.getJSONObject(i));
					ret.add(item);
				}
			}
		}
		return ret;
	}

	private Product parseProduct(JSONObject res) throws CancellationException,
			JSONException {
		// Checked once per product, so a cancel stops the loop in parseSearchResponse between two
		// products.
		if (mCancelled) {
			throw new CancellationException("canceled in parseProduct");
		}
		Product ret = new Product();
		Log.d(getClass().getName(), "Parse details response");
		Log.d(getClass().getName(), "Parsing name...");
		ret.setName(res.getString("name"));
		Log.d(getClass().getName(), "Parsed name: " + ret.getName());
		Log.d(getClass().getName(), "Parsing screens...");
		// "productScreens" is optional; when it is absent, setDetails is never called.
		JSONArray screens = res.optJSONArray("productScreens");
		if (screens != null) {
			int length = screens.length();
			Log.d(getClass().getName(), "Number of screens: " + length);
			ProductScreen[] screenArray = new ProductScreen[length];
			for (int i = 0; i < length; i++) {
				screenArray[i] = parseProductScreen(screens.getJSONObject(i));
			}
			ret.setDetails(screenArray);
		}

		return ret;
	}

	/**
	 * A screen with a "url" field is a link screen and only its subscreens are read. Any other
	 * screen must carry "type" and "text". The url check happens before any text is set, so only
	 * the explicit field decides here.
	 */
	private ProductScreen parseProductScreen(JSONObject res)
			throws CancellationException, JSONException {
		if (mCancelled) {
			throw new CancellationException(
					"canceled in parseProductScreen");
		}
		ProductScreen ret = new ProductScreen();
		ret.setTitle(res.getString("title"));
		ret.setUrl(res.optString("url", null));
		if (ret.hasUrl()) {
			Log.d(getClass().getName(),
					"Subscreens for: " + ret.toString());

			ret.setSubScreens(parseSubScreens(res));

			Log.d(getClass().getName(),
					"Parsed product screen: " + ret.toString());
		} else {
			ret.setType(res.getString("type"));
			ret.setAlignment(res.optString("alignment"));
			String text = res.getString("text");
			// A text equal to the four-letter string "null" is stored as an empty string.
			if (!text.equals("null"))
				ret.setText(text);
			else
				ret.setText("");

			// Picture screens fill two parallel arrays, pairing contentTypes[j] with
			// binaryUrls[j]. The binaries count equals their length.
			if (ret.getType().equals("picture")
					|| ret.getType().equals("picture_text")) {
				Log.d(getClass().getName(),
						"Binaries for: " + ret.getTitle());
				
				JSONArray binaries = res.optJSONArray("productScreenBinaries");
				if (binaries != null) {
					int length = binaries.length();
					ret.setBinariesCount(length);
					String[] contentTypes = new String[length];
					String[] binaryUrls = new String[length];
					JSONObject binaryObj;
					for (int j = 0; j < length; j++) {
						binaryObj = binaries.getJSONObject(j);
						contentTypes[j] = binaryObj
								.getString("contentType");
						binaryUrls[j] = binaryObj.getString("url");
					}
					ret.setContentTypes(contentTypes);
					ret.setBinaryUrls(binaryUrls);
				}
			}
			if (ret.getType().equals("list")) {
				Log.d(getClass().getName(),
						"Subscreens for: " + ret.getTitle());
			
				ret.setSubScreens(parseSubScreens(res));
			}
			Log.d(getClass().getName(),
					"Parsed product screen: " + ret.toString());
		}
		return ret;
	}

	/**
	 * Returns null, not an empty array, when "subScreens" is absent. Together with
	 * parseProductScreen it recurses as deep as the JSON nests, and the cancel flag is checked at
	 * every level.
	 */
	private ProductScreen[] parseSubScreens(JSONObject res) throws CancellationException, JSONException {
		JSONArray subScreens = res.optJSONArray("subScreens");
		if (subScreens != null) {
			int length = subScreens.length();
			Log.d(getClass().getName(),
					"Number of subscreens: " + length);
			ProductScreen[] screens = new ProductScreen[length];
			for (int i = 0; i < length; i++) {
				screens[i] = parseProductScreen(subScreens
						.getJSONObject(i));
			}
			return screens;
		}
		return null;
	}

	/**
	 * Creates a fresh DefaultHttpClient per call, with 30000 ms (30 s) limits both to connect and
	 * between reads. It returns the body decoded as UTF-8.
	 */
	private String doGet(String url, HttpUtils.ScanType st)
			throws CancellationException, IOException {
		Log.d(getClass().getName(), "Http get: " + url);
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		final HttpGet get = (st != null) ? HttpUtils.createGet(url, st) : HttpUtils.createGet(url);
		String ret = null;
		InputStream in = null;
		HttpResponse response;
		try {
			// remember the request so cancel() can abort it
			synchronized (mMethodLock) {
				this.mMethod = get;
			}
			// If cancel aborts the request, execute or the read throws IOException, which the
			// catch below converts.
			response = client.execute(get);
			in = response.getEntity().getContent();
			ret = StreamUtils.toString(in);
		} catch (IOException io) {
			// The flag tells an abort from cancel apart from a real network error.
			if (!mCancelled) {
				throw io;
			} else {
				throw new CancellationException("cancelled in doGet in get");

			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
				}
			}
			// Cleared so a later cancel finds no finished request to abort.
			synchronized (mMethodLock) {
				this.mMethod = null;
			}
			// The client is not reused, so its connections are released here.
			client.getConnectionManager().shutdown();
		}
		Log.d(getClass().getName(), "Http get: " + url + " done.");
		return ret;
	}

	/**
	 * Only the first call sets the flag and aborts. The lock means it sees either the registered
	 * request or null.
	 */
	public void cancel() {
		if (!mCancelled) {
			mCancelled = true;
			synchronized (mMethodLock) {
				if (mMethod != null) {
					mMethod.abort();
				}
			}
		}
	}

}
