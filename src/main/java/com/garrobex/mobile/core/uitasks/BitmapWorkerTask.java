/*
 * Downloads and decodes one image per task on a background thread. The handler receives the url,
 * the bitmap and any exception on the main thread, and the url lets a caller match a late result
 * to the view that asked for it.
 */
package com.garrobex.mobile.core.uitasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the bitmap at a url off the main thread and hands it, or the failure, to its handler on
 * the main thread.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private final BitmapWorkerHandler handler;
	/**
	 * Kept from doInBackground so that onPostExecute can hand it back with the result.
	 */
	private String url;
	/**
	 * Stays null on success, or when the data downloads but cannot be decoded.
	 */
	private Exception exception;

	public BitmapWorkerTask(BitmapWorkerHandler handler) {
		this.handler = handler;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first url is used; any further parameters are ignored.
		url = params[0];
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, so the handler can get a
				// null bitmap together with a null exception.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			// Any failure, whether a bad URL, I/O or decoding, is kept and reported instead of
			// thrown.
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		handler.onBitmapWorkerTaskComplete(url, bitmap, exception);
	}
}
