/*
 * Shows a single product screen on its own page, with the title logo bound to go home. The screen
 * comes from the inherited mState, otherwise from saved instance state, otherwise from the
 * "productScreen" intent extra. It is inflated into the page container once, in onCreate.
 */
package com.mivibex.android;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mivibex.android.network.ProductScreen;

public class ProductSubDetailsActivity extends AbstractProductDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.product_subdetails);

        MiviBexActivity.bindGoHomeToTitleLogo(this);

        if (mState == null && savedInstanceState != null) {
            mState = State.load(savedInstanceState);
        }
        if (mState == null) {
            mState = new State((ProductScreen) getIntent().getSerializableExtra("productScreen"));
        }

        initScreen();
    }

    public void initScreen() {
        // A null screen leaves the container empty, with no error.
        if (((State) mState).productScreen != null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.pageContainer);
            container.addView(createProductScreenView(getLayoutInflater(), ((State) mState).productScreen));
        }
    }

    private static class State extends AbstractState {

        public ProductScreen productScreen;

        public State(ProductScreen productScreen) {
            this.productScreen = productScreen;
        }

        @Override
        public void save(Bundle outState) {
            // A null screen is not written, and load then reads back null for the missing key.
            if (productScreen != null) {
                outState.putSerializable("productScreen", productScreen);
            }
        }

        public static State load(Bundle inState) {
            return new State((ProductScreen) inState.getSerializable("productScreen"));
        }
    }
}
