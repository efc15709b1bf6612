/*
 * Builds the App list from the more-apps XML through SAX callbacks. startElement clears the text
 * buffer, opens a new App on each app element and notes the type of each store element. characters
 * collects text, and endElement stores the trimmed text in the current App according to the
 * element's name. getAppList is complete only after the parse has returned.
 */
package com.garrobex.mobile.core.moreapps;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Parses the more-apps feed:
 * &lt;apps&gt;&lt;app featured="true"&gt;&lt;name/&gt;&lt;icon/&gt;&lt;store type="0"/&gt;...&lt;/app&gt;&lt;/apps&gt;,
 * one store element per DeviceHelper device type.
 */
public class AppFeedHanlder extends DefaultHandler
{
	private final ArrayList<App> appList = new ArrayList<App>();
	private final StringBuilder text = new StringBuilder();
	/**
	 * The App being filled, that is the one opened by the latest app element; name, icon and store
	 * values go into it.
	 */
	private App app;
	/**
	 * Type of the open store element, read when the store element starts and used when it ends.
	 */
	private int storeType;

	public ArrayList<App> getAppList()
	{
		return appList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Cleared at every element start, so an element's value holds only the text since its own
		// start tag.
		text.setLength(0);
		if (qName.equals("app"))
		{
			app = new App();
			// Only the exact attribute value "true" marks an app featured; a missing attribute or
			// any other value leaves it false.
			app.featured = "true".equals(attributes.getValue("featured"));
			// The app is listed when its element opens, so it appears in the list even if some of
			// its child elements never come.
			appList.add(app);
		}
		else if (qName.equals("store"))
		{
			// A missing or non-numeric type makes parseInt throw, which ends the whole parse;
			// GetAppsTransaction then reports GET_DATA_ERROR.
			storeType = Integer.parseInt(attributes.getValue("type"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// A parser may deliver one element's text in several chunks, so each chunk is appended and
		// none replaces the last.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Trimming drops the line breaks and indentation around the text, for example "\n
		// Chess\n" becomes "Chess".
		String value = text.toString().trim();
		if (qName.equals("name")) app.name = value;
		else if (qName.equals("icon")) app.iconUrl = value;
		else if (qName.equals("store")) app.storeUrlByType.put(storeType, value);
	}
}
