/*
 * Fetches the feed on a background thread, parses it with AppFeedHanlder and wraps the outcome in
 * a MoreAppsEvent. The event reaches MoreAppsManager on the main thread; any failure of the fetch
 * or the parse becomes GET_DATA_ERROR instead of an exception.
 */
package com.garrobex.mobile.core.moreapps;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches and parses the more-apps feed off the main thread, then dispatches the result through
 * MoreAppsManager on the main thread.
 */
public class GetAppsTransaction extends AsyncTask<Void, Void, MoreAppsEvent>
{
	private static final String TAG = "Uicore - GetAppsTransaction";

	/** The feed's URL; not final, so a caller (or a test) can point it at another server. */
	public static String FEED_URL = "http://moreapps.example/moreapps/apps.xml";

	@Override
	protected MoreAppsEvent doInBackground(Void... params)
	{
		AppFeedHanlder handler = new AppFeedHanlder();
		try
		{
			// Blocking network I/O, which is why it runs in doInBackground.
			InputStream in = new URL(FEED_URL).openStream();
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			}
			finally
			{
				// Closed in finally, so the stream is released even when parsing throws.
				in.close();
			}
			return new MoreAppsEvent(MoreAppsEvent.GET_DATA_SUCCESS, handler);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not get the more apps feed", e);
			// The error event still carries the handler, holding whatever apps were parsed before
			// the failure.
			return new MoreAppsEvent(MoreAppsEvent.GET_DATA_ERROR, handler);
		}
	}

	@Override
	protected void onPostExecute(MoreAppsEvent event)
	{
		// onPostExecute runs on the main thread, so the manager's listeners receive the event
		// there.
		MoreAppsManager.getInstance().dispatchEvent(event);
	}
}
