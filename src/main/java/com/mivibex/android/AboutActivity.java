/*
 * Shows the about screen with the app's version name and a title logo that leads home. It also
 * closes itself once the update-check request (code 19) returns, first passing a cancelled or
 * deprecated outcome back to its own caller.
 */
package com.mivibex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

public class AboutActivity extends Activity implements
        android.widget.RadioGroup.OnCheckedChangeListener {
    private static int mServerId = -1;
    private static int mDomainId = -1;
    private static final int CHECK_UPDATES_REQUESTCODE = 19;
    private static boolean mResearch = false; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.about);

        MiviBexActivity.bindGoHomeToTitleLogo(this);
        TextView txtVersion = (TextView)findViewById(R.id.about_version);
        // Fills the about_version format string with the version name taken from the application
        // singleton.
        txtVersion.setText(String.format(getString(R.string.about_version), MivibexApplication.getInstance().getVersionName()));

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHECK_UPDATES_REQUESTCODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The static flag opens search at most once: it is cleared right after
                        // SearchActivity starts, so a later result does not open it again.
                        if(mResearch){
                            startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                            mResearch = false;
                        }
                        break;
                    // Forwards the cancellation to whoever started this activity.
                    case Activity.RESULT_CANCELED:
                        //set response code
                        setResult(Activity.RESULT_CANCELED);
                        break;
                    // Passes the deprecated-version code on unchanged so the caller can react to
                    // it.
                    case UpdateCheckerActivity.RESULT_DEPRECATED:
                        //set response code
                        setResult(UpdateCheckerActivity.RESULT_DEPRECATED);
                        break;
                }
                // Runs for every result code of this request, including ones not listed above, so
                // the screen always closes after the update check.
                finish();
                break;
        }
    }

    
}
