/*
 * Shows a product's detail screens as swipeable pages in a WorkspaceView, with a row of page dots
 * kept in step with the current page. State (the product and the page index) comes from, in order,
 * the inherited mState, the saved bundle, or the "product" intent extra starting at page 0. The
 * static instance lets another activity push a new product into the live screen through
 * reloadScreen, which rebuilds every page. The instance is set in onCreate and cleared on back
 * press and on destroy.
 */
package com.mivibex.android;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductScreen;

public class ProductDetailsActivity extends AbstractProductDetailsActivity {

	private WorkspaceView mWorkspaceView;
	/**
	 * Set on create and cleared on destroy. ProductLoaderActivity checks it to reload this screen
	 * instead of starting a new one.
	 */
	static ProductDetailsActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.product_pages);

		// Falls back to the saved bundle only when mState is still null after super.onCreate.
		if (mState == null && savedInstanceState != null) {
			mState = State.load(savedInstanceState);
		}
		if (mState == null) {
			mState = new State((Product) getIntent().getSerializableExtra("product"), 0);
		}

		mWorkspaceView = (WorkspaceView) findViewById(R.id.dragableSpace);
		
		// The page is set here before any page exists; initScreens sets it again once the views
		// are added.
		mWorkspaceView.setCurrentScreen(((State) mState).currentWorkspace);
		mWorkspaceView.setOnViewChangedListener(new WorkspaceView.ViewChangedListener() {
			@Override
			public void onViewChange(int currentViewIndex) {
				refreshDots();
			}
		});

		initScreens();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		Log.d(this.getClass().getName(), "6131 onBackPressed.");
		// Cleared before finishing, so a loader that finishes during teardown starts a new screen
		// instead of reloading this one.
		instance = null;
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void reloadScreen(Product product) {
		// Resets to page 0 and removes every old page view before the new product's screens are
		// added.
		mState = new State(product, 0);
		mWorkspaceView.removeAllViews();
		initScreens();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		((State) mState).currentWorkspace = mWorkspaceView.getCurrentViewIndex();
		return super.onRetainNonConfigurationInstance();
	}

	public void initScreens() {
		// A null product leaves the workspace empty, but refreshDots still runs and clears the
		// dots.
		if (((State) mState).product != null) {
			LayoutInflater li = getLayoutInflater();
			ProductScreen[] screens = ((State) mState).product.getDetails();
			if (screens != null) {
				for (ProductScreen ps : screens) {
					View vi = createProductScreenView(li, ps);
					mWorkspaceView.addView(vi);
				}
			}
			mWorkspaceView.setCurrentScreen(((State) mState).currentWorkspace);

		}
		refreshDots();
	}

	private void refreshDots() {
		int amountOfViews = mWorkspaceView.getChildCount();

		LinearLayout layout = (LinearLayout) findViewById(R.id.pageIndicatorLayout);
		layout.removeAllViews();

		// With fewer than two pages no dots are drawn.
		if (amountOfViews < 2)
			return;

		LayoutInflater li = getLayoutInflater();

		for (int i = 0; i < amountOfViews; i++) {
			li.inflate(R.layout.dot, layout);
		}

		// Marks the dot at the current page index; the null check covers an index that has no
		// matching dot.
		View current = layout.getChildAt(mWorkspaceView.getCurrentViewIndex());
		if (current != null) {
			current.setSelected(true);
		}
	}

	private static class State extends AbstractState {

		public int currentWorkspace;
		public Product product;

		public State(Product product, int currentWorkspace) {
			this.product = product;
			this.currentWorkspace = currentWorkspace;
		}

		@Override
		public void save(Bundle outState) {
			if (product != null) {
				outState.putSerializable("product", product);
			}
			// Page 0 is not written; load's getInt returns 0 for a missing key, so it reads back
			// the same.
			if (currentWorkspace > 0) {
				outState.putInt("currentWorkspace", currentWorkspace);
			}
		}

		public static State load(Bundle inState) {
			// A missing product key yields a null product, which initScreens treats as nothing to
			// show.
			return new State((Product) inState.getSerializable("product"),
					inState.getInt("currentWorkspace"));
		}
	}
}
