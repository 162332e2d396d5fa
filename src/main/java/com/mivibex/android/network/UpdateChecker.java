/*
 * Sends one GET for the handshake path to the configured server, with 30-second connect and read
 * limits, and turns the returned JSON object into a Bundle of strings. onPreExecute and
 * onPostExecute call the listener on the UI thread, and doInBackground does the request on a
 * worker thread. Cancellation works like JSONClient's: onCancelled sets a volatile flag and aborts
 * any request registered under mMethodLock. doInBackground checks the flag at several points and
 * returns early. AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
 * listener hears nothing then.
 */
package com.mivibex.android.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mivibex.android.MivibexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Fetches the server handshake in a background thread and passes its
 * key/value pairs to the listener as a bundle.
 * </p>
 *
 */
public class UpdateChecker extends
        AsyncTask<Void, Void, String> {

    public interface UpdateCheckerListener {
        public void onPreChecking();

        public void onError(Exception e);

        public void onUpdatesChecked(Bundle s);
    }

    private static final String URL_PATH = "/rest/handshake";
    private volatile boolean mCancelled = false;
    private Object mMethodLock = new Object();
    /**
     * Holds the request in flight, or null; it is only read and written while holding mMethodLock.
     */
    private HttpGet mMethod;
    private UpdateCheckerListener mListener;
    /**
     * Set either by the background thread, for an IOException that is not a cancellation, or by
     * onPostExecute, for unparseable JSON. When non-null, the result goes to onError instead of
     * onUpdatesChecked.
     */
    private Exception mException;

    public UpdateChecker(UpdateCheckerListener l) {
        this.mListener = l;
        this.mException = null;
    }

    protected void onCancelled() {
        super.onCancelled();
        // Guarded so a second cancellation does nothing.
        if (!mCancelled) {
            mCancelled = true;
            synchronized (mMethodLock) {
                if (mMethod != null) {
                    mMethod.abort();
                }
            }
        }
    }

    protected void onPreExecute() {
        this.mListener.onPreChecking();
    }

    /**
     * A null body gives an empty bundle, passed to onUpdatesChecked unless an exception was
     * stored. Example: {"a":1,"b":"x"} becomes the string entries "1" and "x". A key whose value
     * getString cannot read is skipped, and a body that is not a JSON object goes to onError.
     */
    protected void onPostExecute(String resultJson) {
        Bundle bundle = new Bundle();
        if (resultJson != null) {
            try {
                JSONObject json = new JSONObject(resultJson);

                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        String value = json.getString(key);
                        bundle.putString(key, value);
                        Log.d("UpdateChecker", key + ": " + value);
                    } catch (JSONException e) {
                        // skip this key
                    }
                }
            } catch (JSONException e) {
                this.mException = e;
            }
        }
        if (mException != null) {
            Log.d("UpdateChecker", "exception", mException);
            mListener.onError(mException);
        } else {
            mListener.onUpdatesChecked(bundle);
        }
    }

    /**
     * The cancel flag is checked before building the request, before and after executing it, and
     * once more at the end. Each CancellationException thrown there is caught and only logged
     * below.
     */
    protected String doInBackground(Void... arg0)  {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClient client = new DefaultHttpClient(httpParams);
        InputStream in = null;
        String ret = null;
        try {
            try {
                if (mCancelled) {
                    throw new CancellationException("canceled before connecting");
                }
                String url = MivibexApplication.getInstance()
                        .getServerPath() + URL_PATH;
                Log.d("UpdateChecker", url);
                HttpGet get = HttpUtils.createGet(url);
                if (mCancelled) {
                    throw new CancellationException(
                            "canceled before execute get");
                }
                synchronized (mMethodLock) {
                    mMethod = get;
                }
                HttpResponse response = client.execute(get);
                if (mCancelled) {
                    throw new CancellationException("canceled after execute get");
                }
                in = response.getEntity().getContent();
                ret = StreamUtils.toString(in);
            } catch (IllegalArgumentException iae) {
                Log.d("UpdateChecker", iae.getMessage());
            } catch (IOException ioe1) {
                // An IOException after cancellation is treated as the abort and is not stored as
                // an error.
                if (mCancelled) {
                    throw new CancellationException("canceled when executing get");
                } else {
                    mException = ioe1;
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe2) {
                    }
                }
                // Cleared in the inner finally, so the end-of-run cancel check and any later
                // onCancelled find no request to abort.
                synchronized (mMethodLock) {
                    mMethod = null;
                }
            }
            if (mCancelled) {
                throw new CancellationException("canceled before publishing");
            }
        } catch (CancellationException ce) {
            Log.d("UpdateChecker", ce.getMessage());
        } finally {
            // Runs on every path, including cancellation, so the client's connections are always
            // released.
            client.getConnectionManager().shutdown();
        }
        return ret;
    }
}
