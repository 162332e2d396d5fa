/*
 * Takes a product id and scan type from the launching intent and loads matching products in the
 * background with ProductLoader while a cancelable progress dialog is shown. It then passes the
 * first result to the details screen, shows a not-found dialog, or opens an error screen.
 * mIsCurrentIntentHandled marks that the current intent has already produced a result: it is saved
 * in instance state, reset by onNewIntent, and makes onResume finish instead of loading again.
 * Loading starts in each onResume and is cancelled in onPause, so leaving mid-load and coming back
 * starts the request again.
 */
package com.mivibex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mivibex.android.network.HttpUtils;
import com.mivibex.android.network.Product;
import com.mivibex.android.network.ProductLoader;
import com.mivibex.android.network.ProductScreen;

import java.util.List;

public class ProductLoaderActivity extends Activity {

    private static final int DIALOG_LOADING = 2;
    private static final int DIALOG_NO_PRODUCT = 1;

    private String mProductId;
    private ProductLoader mProductLoader;
    private boolean mIsCurrentIntentHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsCurrentIntentHandled = false;
        if (savedInstanceState != null) {
            mIsCurrentIntentHandled = savedInstanceState.getBoolean("isCurrentIntentHandled");
            mProductId = savedInstanceState.getString("productId");
        }
        
        LocationUtils.refresh(getApplicationContext());
        ScreenUtils.refresh(getWindowManager().getDefaultDisplay());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent carries a new id that must be loaded even if the last one was handled;
        // setIntent makes onResume read the new extras.
        mIsCurrentIntentHandled = false;
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProductId = getIntent().getStringExtra("product_id");
        HttpUtils.ScanType type = (HttpUtils.ScanType) getIntent().getSerializableExtra("scan_type");
        // Finishes without loading when there is no id or this intent already got a result, for
        // example when recreated from saved state after a result.
        if (mProductId == null || mIsCurrentIntentHandled) {
            finish();
        } else {
            mProductLoader = new ProductLoader(new ProductLoader.ProductLoaderListener() {
                @Override
                public void onPreLoading() {
                    showDialog(DIALOG_LOADING);
                }

                @Override
                public void onProductsLoaded(List<Product> products) {
                    // Set before any dialog or navigation, so a later onResume for the same intent
                    // does not load again.
                    mIsCurrentIntentHandled = true;
                    dismissDialog(DIALOG_LOADING);
                    if (products == null || products.isEmpty()) {
                        showDialog(DIALOG_NO_PRODUCT);
                    } else {

                        // Only the first product is shown; any further results are ignored.
                        startDetailsActivity(products.get(0));

                    }
                }

                @Override
                public void onError(Exception e) {
                    mIsCurrentIntentHandled = true;
                    dismissDialog(DIALOG_LOADING);
                    startErrorActivity(e);
                }
            }, type);

            mProductLoader.execute(mProductId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCurrentIntentHandled", mIsCurrentIntentHandled);
    }

    @Override
    protected void onPause() {
        if (mProductLoader != null) {
            // Stops the pending load when the activity leaves the foreground; onResume builds a
            // new loader each time.
            mProductLoader.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_NO_PRODUCT: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // error_no_product is used as a format string that takes the requested id as its
            // argument.
            builder.setMessage(String.format(getString(R.string.error_no_product), mProductId))
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button and cancelling both dismiss the dialog and close the
                            // activity.
                            finish(dialog);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish(dialog);
                        }
                    });
            dialog = builder.create();
            break;
        }
        case DIALOG_LOADING: {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(R.string.app_name);
            progress.setMessage(getString(R.string.searching));
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the search dialog closes the activity; onPause then cancels the
                    // loader.
                    finish(dialog);
                }
            });
            // Touching outside does not cancel the search, but the back key still does.
            progress.setCanceledOnTouchOutside(false);
            dialog = progress;
            break;
        }
        }
        return dialog;
    }

    private void finish(DialogInterface dialog) {
        dialog.dismiss();
        finish();
    }

    private void startErrorActivity(Exception e) {
        Intent i = new Intent(getApplicationContext(), ErrorActivity.class);
        // Only the exception's simple class name is passed on, not its message or stack trace.
        i.putExtra("exception", e.getClass().getSimpleName());
        startActivity(i);
        this.finish();
    }

    private void startDetailsActivity(Product product) {
        Product pdisplay = product;
        // unknown products show the raw NFC UID query page instead
        if (pdisplay.getName().toLowerCase().equals("unknown"))
        {
        	pdisplay = new Product();
        	HttpCommunication http = HttpCommunication.getInstance();
        	// Builds a query URL from the server base, the URL-encoded product id as itemUID and a
        	// fixed mode parameter, and the trailing "&" is kept.
        	String murl = http.NFC6131_SERVER_URL + "/android_query.php?itemUID="+ Uri.encode(mProductId);
        	murl += "&mode="+"10"+"&";
            // The replacement product has one untitled, left-aligned text screen whose content is
            // read from that URL.
            ProductScreen[] screenArray = new ProductScreen[1];
            ProductScreen ret = new ProductScreen();
            ret.setTitle("");
            screenArray[0] = ret;
            ret.setUrl(murl);
            ret.setType("text");
            ret.setAlignment("left");
            pdisplay.setName("");
            pdisplay.setDetails(screenArray);
        }
        // Reuses an open details screen through its static instance instead of stacking another
        // one; in both branches this activity then finishes.
        if (ProductDetailsActivity.instance != null) {
        	Log.d(this.getClass().getName(), "nfc refresh old screen.");
        	ProductDetailsActivity.instance.reloadScreen(pdisplay);
        	this.finish();
        } else {
        	Log.d(this.getClass().getName(), "nfc new screen.");
        	Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class);
        	// Passed as a serializable extra, which ProductDetailsActivity reads back under the
        	// same key.
        	i.putExtra("product", pdisplay);
        	startActivity(i);
        	this.finish();
        }
    }
}
