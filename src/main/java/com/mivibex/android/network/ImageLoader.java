/*
 * Downloads bitmaps for a list of ImageUrl entries on a background thread. Each entry is passed to
 * the listener on the UI thread through a progress update, and completion is signalled at the end.
 * Each unloaded entry gets a GET built by HttpUtils.createGet from its sized URL. The request in
 * flight is kept in mMethod under mMethodLock, so onCancelled can abort it from another thread.
 * Cancellation is checked between steps and raised as a CancellationException, which ends the
 * loop, and the HTTP client is shut down in every case.
 */
package com.mivibex.android.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageLoader extends AsyncTask<ImageLoader.ImageUrl, ImageLoader.ImageUrl, Void> {
	
	/**
	 * Set by onCancelled, which runs only once doInBackground has ended; the worker polls
	 * isCancelled() between each step instead.
	 */
	private volatile boolean mCancelled = false;
	private ImageLoaderListener mListener;
	private HttpGet mMethod;
	private Object mMethodLock = new Object();	
	
	public interface ImageLoaderListener{
		void imageLoaded(ImageUrl imageUrl);
		void allImagesLoaded();
	}
	
	public static class ImageUrl{

		public String url;
		public int desiredWidth;
		public int desiredHeight;
		public Bitmap bitmap;
		
		public ImageUrl(String url, int desiredWidth, int desiredHeight, Bitmap bitmap) {
			super();
			this.url = url;
			this.desiredWidth = desiredWidth;
			this.desiredHeight = desiredHeight;
			this.bitmap = bitmap;
		}

		public boolean isLoaded(){
			return bitmap != null;
		}
		
		public String getUrl(){
			// With desiredWidth 200 and desiredHeight 0 this appends "?width=200". With
			// desiredHeight 150 it appends "?width=200&height=150".
			return url + "?width="+desiredWidth + (desiredHeight > 0 ? "&height="+desiredHeight : "");
		}
		
		public ImageUrl setBitmap(Bitmap bitmap) {
			if(bitmap != null){
				this.bitmap = bitmap;
				// The scale is the larger of the width and height ratios, and the height is
				// ignored when desiredHeight is 0 or less. For example, a 400-pixel-wide bitmap
				// with desiredWidth 200 and density 160 gets scale 2 and density 320, which halves
				// its drawn size.
				float scale = Math.max((bitmap.getWidth()  * 1.0f) / desiredWidth,
						(desiredHeight > 0) ? (bitmap.getHeight()  * 1.0f) / desiredHeight : 0);
				bitmap.setDensity((int)(bitmap.getDensity() * scale));
			}
			return this;
		}
	}

	public ImageLoader(ImageLoaderListener listener) {
		super();
		mListener = listener;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// The flag makes the abort run at most once.
		if(!mCancelled){
			mCancelled = true;
			synchronized(mMethodLock){
				if(mMethod != null){
					mMethod.abort();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// AsyncTask calls this only when the task was not cancelled, so a cancelled run never
		// reports completion.
		mListener.allImagesLoaded();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(ImageUrl... values) {
		// Each publishProgress call passes exactly one entry, so only values[0] is read.
		mListener.imageLoaded(values[0]);
	}

	@Override
	protected Void doInBackground(ImageUrl... imageUrls) {
		
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout are 30 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
		HttpClient client = new DefaultHttpClient(httpParams);
		
		try {
			for (ImageUrl imageUrl : imageUrls) {
				
				if(isCancelled()){
					throw new CancellationException("canceled before checking if needs to be loaded");
				}
				// An entry that already has a bitmap skips the network but is still published
				// below.
				if (!imageUrl.isLoaded()) {
					InputStream in = null;
					try {
						HttpGet get = HttpUtils.createGet(imageUrl.getUrl());
						if(isCancelled()){
							throw new CancellationException("canceled before execute get");
						}
						
						// The request is stored before the blocking execute, so that aborting it
						// from onCancelled makes execute or the stream read throw an IOException.
						synchronized(mMethodLock){
							mMethod = get;
						}
						HttpResponse response = client.execute(get);
						if(isCancelled()){
							throw new CancellationException("canceled after execute get");
						}
						
						in = response.getEntity().getContent();
						// decodeStream returns null for data it cannot decode. setBitmap ignores
						// null, so the entry stays unloaded but is still published.
						imageUrl.setBitmap(BitmapFactory.decodeStream(in));
					} catch (IllegalArgumentException e) {
						Log.d("Image loader", e.getMessage());
					} catch (IOException e) {
						// A request that fails after the task was cancelled ends the loop too.
						if(isCancelled()){
							throw new CancellationException("canceled when executing get");
						}
						e.printStackTrace();
					} finally {
						if(in != null){
							try {
								in.close();
							} catch (IOException e) {
							}
						}
						// Clearing the request in finally keeps a later cancel from aborting a
						// request that has already finished.
						synchronized(mMethodLock){
							mMethod = null;
						}
					}
				}

				Log.d("Image loader", "Image loaded " + imageUrl.url);
				if(isCancelled()){
					throw new CancellationException("canceled before publishing");
				}
				this.publishProgress(imageUrl);
			}
		}catch(CancellationException ce){
			Log.d("Image loader", ce.getMessage());
		}finally {
			// This runs on normal completion, on cancellation, and on any uncaught exception, so
			// the client's connections are always released.
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}

}
