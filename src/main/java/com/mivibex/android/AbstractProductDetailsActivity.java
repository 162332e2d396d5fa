/*
 * Base activity for product detail pages, building one view per ProductScreen: a demo view, a web
 * page for screens with a URL, or a native layout with title, text, an image carousel and buttons
 * for sub-screens. Downloaded bitmaps and saved WebView state go into an AbstractState that is
 * handed across configuration changes through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance. A rotated activity can therefore reuse images and restore pages
 * instead of fetching them again. On a first launch mState comes back null, so a subclass has to
 * assign it before views are built or state is saved. Image loaders started here are cancelled in
 * onPause.
 */
package com.mivibex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivibex.android.network.ImageLoader;
import com.mivibex.android.network.ImageLoader.ImageLoaderListener;
import com.mivibex.android.network.ImageLoader.ImageUrl;
import com.mivibex.android.network.ProductScreen;
import com.mivibex.android.network.ProductScreen.FacebookLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractProductDetailsActivity extends Activity {
	private static final String TAG = AbstractProductDetailsActivity.class.getSimpleName();
	/**
	 * Shared per-activity cache of bitmaps by URL and WebView bundles by URL; the same object
	 * survives rotation.
	 */
	protected AbstractState mState;
	/**
	 * Every loader started by loadImages, kept so onPause can cancel them.
	 */
	private List<ImageLoader> mImageLoaders;
	/**
	 * Live web views keyed by their screen URL; a second screen with the same URL replaces the
	 * earlier entry.
	 */
	private Map<String, WebView> mWebViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoaders = new ArrayList<ImageLoader>();
		mWebViews = new HashMap<String, WebView>();
		// Check whether we're recreating a previously destroyed instance
		mState = (AbstractState)getLastNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The subclass decides what goes into the bundle.
		mState.save(outState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Snapshots each live WebView into mState under its URL; createProductScreenWebView later
		// removes that entry and restores from it, so each bundle is used once.
		for (String url : mWebViews.keySet()) {
			Bundle state = new Bundle();
			mWebViews.get(url).saveState(state);
			mState.webViewStates.put(url, state);
		}
		return mState;
	}

	@Override
	protected void onPause() {
		// Stops each pending image load when the activity leaves the foreground.
		for (ImageLoader loader : mImageLoaders) {
			loader.cancel(true);
		}
		super.onPause();
	}
	
	/**
	 * Shortest display side, the same in either orientation: a 480x800 display gives 480 whether
	 * held upright or sideways.
	 */
	private int findImageMaxWidth() {
		Display d = getWindowManager().getDefaultDisplay();
		return Math.min(d.getWidth(), d.getHeight());
	}

	/**
	 * Longest display side, e.g. 800 for a 480x800 display in either orientation.
	 */
	private int findImageMaxHeight() {
		Display d = getWindowManager().getDefaultDisplay();
		return Math.max(d.getWidth(), d.getHeight());
	}

	/**
	 * Checked in order: demo screens win even if they carry a URL, then URL screens become web
	 * pages, and everything else gets the native layout.
	 */
	protected View createProductScreenView(LayoutInflater inflater, final ProductScreen screen) {
		View v;
		if (screen instanceof PgDemo.ProductScreen) {
			v = PgDemo.createProductScreen(inflater);
		} else if (screen.hasUrl()) {
			v = createProductScreenWebView(inflater, screen);
		} else {
			v = inflater.inflate(R.layout.product_details, null);

			final ImageView iv = (ImageView)v.findViewById(R.id.screenImage);
			TextView title = (TextView)v.findViewById(R.id.screenTitle);
			TextView text = (TextView)v.findViewById(R.id.screenText);

			// Unknown or null alignment strings leave NO_GRAVITY, so the layout's own gravity
			// applies.
			int textAlignment = Gravity.NO_GRAVITY;
			String alignment = screen.getAlignment();
			if ("left".equals(alignment)) {
				textAlignment = Gravity.LEFT;
			} else if ("center".equals(alignment)) {
				textAlignment = Gravity.CENTER;
			} else if ("right".equals(alignment)) {
				textAlignment = Gravity.RIGHT;
			}
			title.setGravity(textAlignment);
			title.setText(screen.getTitle());
			
			String videoUrl = screen.getVideoUrl();
			
			FacebookLike fbLike = screen.getFacebookLike();
			// Body text is shown only for non-picture screens with no video URL and no Facebook
			// like; otherwise the text view keeps the visibility it has in the layout.
			if (!screen.getType().equals("picture") && TextUtils.isEmpty(videoUrl) && fbLike == null) {
				text.setGravity(textAlignment);
				text.setText(Html.fromHtml(screen.getText()));
				text.setVisibility(View.VISIBLE);
			}

			loadImages(iv, screen, videoUrl);

			// Each sub-screen becomes a button that opens it in ProductSubDetailsActivity.
			ProductScreen[] subScreens = screen.getSubScreens();
			if (subScreens != null && subScreens.length > 0) {
				LinearLayout list = (LinearLayout)v.findViewById(R.id.screenList);
				list.setVisibility(View.VISIBLE);
				for (final ProductScreen sps : subScreens) {
					Button listItem = (Button)inflater.inflate(R.layout.screen_list_item, null);
					listItem.setText(sps.getTitle());
					listItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startSubDetailsActivity(sps);
						}
					});
					list.addView(listItem);
				}
			}
			
		}
		return v;
	}

	private View createProductScreenWebView(LayoutInflater inflater, final ProductScreen screen) {
		View v = inflater.inflate(R.layout.product_details_web, null);
		final CustomWebView wv = (CustomWebView)v.findViewById(R.id.screenWeb);
		v.setTag(new Integer(R.id.screenWeb));

		final ProgressBar m_progressbar = (ProgressBar)v.findViewById(R.id.web_progress);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				// Zoom correction applies only once the view has been switched to an external
				// page.
				if (wv.isExternalPage()) {
					wv.adjustZoom(oldScale, newScale);
				}
				
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "load url " + url);
				ProductScreen subScreen = screen.getSubScreen(url);
				if (subScreen != null) {
					Log.d(TAG, "subScreen found: " + subScreen.toString());
					startSubDetailsActivity(subScreen);
				}
				else if (url.toLowerCase().contains("www.youtube.com") &&
						url.toLowerCase().contains("watch")) {
					Log.d(TAG, "www.youtube.com found");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// Handle external url
					if(!screen.isExternalPage()){
						// Marking the screen external lets the restore path below re-enable the
						// double-tap hints after a rotation.
						screen.setIsExternalPage();
					}
					wv.handleExternalPage(R.string.double_tap_remider, 
							R.string.double_tap_zoomin,
							R.string.double_tap_zoomout);
					wv.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				m_progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				m_progressbar.setVisibility(View.GONE);
			}
		});
		
		// First visit loads the URL. With a saved bundle the page is restored instead, and remove
		// ensures that bundle is only applied once.
		if (!mState.webViewStates.containsKey(screen.getUrl())) {
			wv.loadUrl(screen.getUrl());
		}
		else {
			// Restore zoom scale before restore State
			if(screen.isExternalPage()){
				// Switched to external mode before restoreState so the restored page gets the same
				// zoom handling.
				wv.handleExternalPage(R.string.double_tap_remider, 
						R.string.double_tap_zoomin,
						R.string.double_tap_zoomout);
			}
			wv.restoreState(mState.webViewStates.remove(screen.getUrl()));
		}

		// Registers the view so its state is captured on the next configuration change.
		mWebViews.put(screen.getUrl(), wv);

		return v;
	}

	/**
	 * If the first image is already cached it is shown at once and removed from the request list;
	 * otherwise a spinning icon stands in while every URL is fetched. Each loaded bitmap is
	 * appended to imageList, which the carousel click listener reads live, so frames added later
	 * join the cycle. Bitmaps are also stored in mState for reuse after rotation.
	 */
	private void loadImages(final ImageView iv, final ProductScreen screen, final String videoUrl) {
		List<ImageUrl> imageUrls = getImageUrls(screen);
		Log.d(TAG, "Load images " + screen.getTitle() + "(image url count " + imageUrls.size() + ")");
		if (!imageUrls.isEmpty()) {
			iv.setVisibility(View.VISIBLE);

			final List<Bitmap> imageList = new ArrayList<Bitmap>();
			if (imageUrls.get(0).isLoaded()) {
				imageList.add(imageUrls.remove(0).bitmap);
				setImageSequence(iv, imageList, videoUrl);
			} else {
				iv.setImageResource(R.drawable.icon);
				Animation a = AnimationUtils.loadAnimation(this, R.anim.rotate);
				iv.startAnimation(a);
			}

			try {
				ImageLoader imageLoader = new ImageLoader(new ImageLoaderListener() {
					public void imageLoaded(ImageUrl imageUrl) {
							if (imageUrl.isLoaded()) {
								imageList.add(imageUrl.bitmap);
								mState.loadedImages.put(imageUrl.url, imageUrl.bitmap);
								// Only the first arriving image replaces the spinner and installs
								// the click listener; later ones just extend the shared list.
								if (imageList.size() == 1) {
									setImageSequence(iv, imageList, videoUrl);
								}
							}
					}
					public void allImagesLoaded() {
						// If nothing loaded at all, the spinner and placeholder icon are cleared
						// so the view is left empty.
						if (imageList.isEmpty()) {
							iv.clearAnimation();
							iv.setImageResource(0);
						}
					}
				});
				mImageLoaders.add(imageLoader);
				Log.d(TAG, "Create screen - Execute image requests");
				imageLoader.execute(imageUrls.toArray(new ImageUrl[imageUrls.size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requested size depends on screen type: on a 480x800 display a picture screen asks for width
	 * 480 and height 0. Any other type asks for width (int)(0.8*480)=384 and height
	 * (int)(800*0.65)=520. Only binaries whose content type starts with "image/" are kept, and
	 * each carries its cached bitmap or null.
	 */
	private List<ImageUrl> getImageUrls(ProductScreen screen) {
		int binCount = screen.getBinariesCount();
		String[] binUrls = screen.getBinaryUrls();
		String[] binContentTypes = screen.getContentTypes();

		List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
		
		double minWidthFactor = 0.8;
		double minWidth = findImageMaxWidth();
		
		int imageWidth;
		int h = 0;
		if(screen.getType().equals("picture")){
			minWidthFactor = 1;
		}else{
			double maxHeight = findImageMaxHeight(); 
			h = (int) (maxHeight*0.65);
		}
		imageWidth = (int)(minWidthFactor*minWidth);
		
		for (int i = 0; i < binCount; ++i) {
			if (binContentTypes[i].startsWith("image/")) {
				Log.d(TAG, "Image url:" + binUrls[i]);
				Bitmap bitmap = mState.loadedImages.get(binUrls[i]);
				imageUrls.add(new ImageUrl(binUrls[i], imageWidth, h, bitmap));
			}
		}

		return imageUrls;
	}

	/**
	 * Stops the placeholder animation and shows the first bitmap. A tap then plays the video when
	 * a video URL exists, or otherwise steps through the list: with 3 images mFrame goes 0, 1, 2,
	 * 0. An empty list leaves the view untouched.
	 */
	private void setImageSequence(final ImageView iv, final List<Bitmap> images, final String videoUrl) {
		if (!images.isEmpty()) {
			iv.clearAnimation();
			iv.setImageDrawable(new BitmapDrawable(getResources(), images.get(0)));
			
			iv.setOnClickListener(new View.OnClickListener() {
				private int mFrame = 0;
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(videoUrl)) {
						Intent i = new Intent(getApplicationContext(), VideoActivity.class);
						i.putExtra("video_url", videoUrl);
						startActivity(i);
					} else {
						mFrame = (mFrame + 1) % images.size();
						iv.setImageDrawable(new BitmapDrawable(getResources(), images.get(mFrame)));
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startSubDetailsActivity(ProductScreen screen) {
		Intent i = new Intent(getApplicationContext(), ProductSubDetailsActivity.class);
		i.putExtra("productScreen", screen);
		startActivity(i);
	}
	private void startFacebookLikeActivity() {
	}
	@Override 
	public boolean onSearchRequested() {
		// The search key opens SearchActivity, and CLEAR_TOP brings back an existing instance by
		// dropping activities above it.
		Intent i = new Intent(getApplicationContext(), SearchActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		return false;
	}

	/**
	 * Cache that outlives one activity instance; subclasses add their own fields and write them
	 * into the saved-state bundle in save.
	 */
	protected static abstract class AbstractState {
		public Map<String, Bitmap> loadedImages = new HashMap<String, Bitmap>();
		public Map<String, Bundle> webViewStates = new HashMap<String, Bundle>();

		abstract void save(Bundle outState);
	}
}
