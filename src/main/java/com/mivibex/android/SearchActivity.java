/*
 * Searches products as the user types and lists the results; tapping a result opens
 * ProductDetailsActivity. Each text change calls search, which cancels any running ProductLoader
 * and starts a new one. The loader's listener fills the adapter and toggles the spinner and the
 * no-results text. State holds the query, the results and a reload flag: the whole object is kept
 * across configuration changes, but only the query and the flag go into the saved bundle. onPause
 * cancels a running search and flags it, and onResume puts the query back into the field, which
 * re-runs the search when it was flagged.
 */
package com.mivibex.android;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ListActivity {
	
	private static final String TAG = SearchActivity.class.getSimpleName();
	
	/**
	 * A separate object, so onRetainNonConfigurationInstance can hand it, loaded results and all,
	 * to the recreated activity.
	 */
	private static class State {
		public String searchString = "";
		/**
		 * Backs the adapter directly, so the adapter's clear and add change this list, and a
		 * retained State keeps its results across rotation.
		 */
		public ArrayList<Product> results = new ArrayList<Product>();
		public boolean reloadResultsOnResume = false;
	}
	
	private State mState;
	private ProductLoader mSearching = null;
	
	private EditText mSearchField;
	private ImageButton mClearSearchField;
	private TextView mSearchNoResults;
	private ArrayAdapter<Product> mResultsAdapter;
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.search);
		MiviBexActivity.bindGoHomeToTitleLogo(this);
        // Prefers the retained State after a configuration change; otherwise it rebuilds it from
        // the bundle without results, and on a fresh start it shows the keyboard.
        mState = (State) getLastNonConfigurationInstance();
        if (mState == null) {
        	mState = new State();
        	if (savedInstanceState != null) {
				mState.searchString = savedInstanceState.getString("searchString");
				mState.reloadResultsOnResume = savedInstanceState.getBoolean("reloadResultsOnResume");
        	} else {
        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        	}
        }
        mSearchField = (EditText) findViewById(R.id.searchField);
        mClearSearchField = (ImageButton) findViewById(R.id.clearSearchField);
        mSearchNoResults = (TextView) findViewById(R.id.searchNoResults);
        mResultsAdapter = new ArrayAdapter<Product>(this,
        		R.layout.search_list_item, mState.results);
        // Notifications are batched: updateProductsList calls notifyDataSetChanged once, after
        // clearing and adding all items.
        mResultsAdapter.setNotifyOnChange(false);
        setListAdapter(mResultsAdapter);
        mSearchField.addTextChangedListener(new TextWatcher() {
			// Runs on every edit, including setText from onResume. The clear button shows only for
			// non-empty text, and the query is trimmed, so adding spaces does not start a new
			// search.
			@Override
			public void afterTextChanged(Editable s) {
			    mClearSearchField.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				search(s.toString().trim());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
        });
        mClearSearchField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSearchField.setText("");
				mClearSearchField.setVisibility(View.GONE);
				onSearchRequested();
			}
        });
        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // take clicks.
        findViewById(android.R.id.list).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput();
				}
				return false;
			}
		});
        // Stops the spinner, and shows the no-results text if a restored query has an empty result
        // list.
        hideSearchingNotifications();
        
        LocationUtils.refresh(getApplicationContext());
        ScreenUtils.refresh(getWindowManager().getDefaultDisplay());
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return mState;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("searchString", mState.searchString);
    	outState.putBoolean("reloadResultsOnResume", mState.reloadResultsOnResume);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	startDetailsActivity(mResultsAdapter.getItem(position));
    }
    
    /**
     * Returns whether a search was running; onPause stores this as the reload flag.
     */
    private boolean cancelSearching() {
    	boolean res = true;
    	if (mSearching != null) {
    		mSearching.cancel(true);
    		mSearching = null;
    	} else {
    		res = false;
    	}
    	return res;
    }
        
    private void showSearchingNotifications() {
    	View v = findViewById(R.id.windowTitleImage);
    	// Starts the rotate animation only if none is set, so repeated calls do not restart it.
    	if (v.getAnimation() == null) {
    		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
    	}
    	mSearchNoResults.setVisibility(View.GONE);
    }
    
    private void hideSearchingNotifications() {
    	if (mState.results.isEmpty() && !TextUtils.isEmpty(mState.searchString)) {
        	mSearchNoResults.setVisibility(View.VISIBLE);
        }
    	findViewById(R.id.windowTitleImage).clearAnimation();
    }
        
    @Override
    protected void onPause() {
    	super.onPause();
    	mState.reloadResultsOnResume = cancelSearching();    	
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      Log.d(TAG, "Resuming");
      // Keeps the query before clearing it. When a search was interrupted, setting the stored
      // query to "" makes the following setText look like a new query, so search runs it again.
      // Example: "milk" cancelled in onPause is reloaded here, while an uninterrupted "milk"
      // equals the stored value and is not sent again.
      String searchString = mState.searchString;
      if (mState.reloadResultsOnResume) {
    	  Log.d(TAG, "Reload results on resume");
          mState.searchString = "";
          mState.reloadResultsOnResume = false;
      }
      mSearchField.setText(searchString);
      mSearchField.setSelection(searchString.length());
      // Without a network, the field is disabled and locked so typing starts no search; otherwise
      // it is enabled and focused with the keyboard shown.
      if (!NetworkUtils.isAvailable(getApplicationContext())) {
    	  Toast t = Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT);
  		  t.setGravity(Gravity.CENTER, 0, 0);
    	  t.show();
      	  mSearchField.setEnabled(false);
      	  TextHelper.lockEditText(mSearchField);
      	  
      } else {
      	  mSearchField.setEnabled(true);
      	  TextHelper.unlockEditText(mSearchField);
          onSearchRequested();
      }
    }
    
    @Override
    public boolean onSearchRequested() {
    	Log.d(TAG, "onSearchRequested");
    	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(mSearchField, InputMethodManager.SHOW_FORCED);
        mSearchField.requestFocus();
        return false;
    }
    
    private void hideSoftInput() {
    	Log.d(TAG, "hideSoftInput");
    	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
    }
    
    /**
     * Ignores a query equal to the current one, so repeated text events for the same value do not
     * restart loading; an empty query that differs is still sent to the loader.
     */
    private void search(String searchString) {
    	if (!searchString.equals(mState.searchString)) {
    		mState.searchString = searchString;
    		cancelSearching();
			mSearching = (ProductLoader) new ProductLoader(new ProductLoader.ProductLoaderListener() {
				public void onPreLoading() {
					showSearchingNotifications();
				}
				public void onProductsLoaded(List<Product> products) {
					updateProductsList(products);
					hideSearchingNotifications();					
				}
				// On failure, empties the list, hides the no-results text and clears the reload
				// flag so resuming does not retry, then opens ErrorActivity.
				public void onError(Exception e) {
					updateProductsList(null);
					hideSearchingNotifications();					
					mState.reloadResultsOnResume = false;
					mSearchNoResults.setVisibility(View.GONE);
		        	startErrorActivity(e);
				}
			}).execute(searchString);
    	}
    }
    
    private void updateProductsList(List<Product> products) {
    	mResultsAdapter.clear();
    	if (products != null) {
    		Log.d(TAG, "Results length for " + mState.searchString + ": " + products.size());
    		for (Product p : products) {
    			mResultsAdapter.add(p);
    		}
    	}
    	mResultsAdapter.notifyDataSetChanged();
    	// Clearing mSearching marks the search as finished, so a later onPause does not flag it
    	// for reload.
    	mSearching = null;    
    }
    
	private void startErrorActivity(Exception e) {
		Intent i = new Intent(getApplicationContext(), ErrorActivity.class);
		// Only the exception's simple class name is passed to the error screen.
		i.putExtra("exception", e.getClass().getSimpleName());
		startActivity(i);
	}
	
	private void startDetailsActivity(Product product) {
		Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class);
		i.putExtra("product", product);
		startActivity(i);
	}
}
