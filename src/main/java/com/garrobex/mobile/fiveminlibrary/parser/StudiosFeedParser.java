/*
 * Parses a studios XML document whose root is "results" into a list of Studio objects. parse wraps
 * a string in a byte stream or takes a stream, places the parser on the root element and closes
 * the stream afterwards. readFeed finds each item, and readEntry fills a Studio from its Studio
 * and StudioID children. Items whose StudioID text is empty are left out of the list.
 */
package com.garrobex.mobile.fiveminlibrary.parser;

import android.util.Xml;

import com.garrobex.mobile.fiveminlibrary.model.Studio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StudiosFeedParser extends FeedParser {
	
	protected static final String RESULTS_TAGNAME = "results";
	protected static final String STUDIO_TAGNAME = "Studio";
	protected static final String STUDIOID_TAGNAME = "StudioID";

	public List<Studio> parse(String xmlString) throws XmlPullParserException,
			IOException {

		InputStream is = new ByteArrayInputStream(xmlString.getBytes());
		return parse(is);
	}

	public List<Studio> parse(InputStream in) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readFeed(parser);
		} finally {
			in.close();
		}
	}

	private List<Studio> readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		List<Studio> entries = new ArrayList<Studio>();

		// A root other than results throws XmlPullParserException before any entry is read.
		parser.require(XmlPullParser.START_TAG, ns, RESULTS_TAGNAME);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			
			// Starts by looking for the "item" tag
			if (name.equals("item")) {
				Studio psfi = readEntry(parser);
				if (null != psfi) {
					entries.add(psfi);
				}
				
			} else {
				skip(parser);
				
			}
		}
		
		return entries;
	}

	private Studio readEntry(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "item");
		
		boolean isGoOn = true;
		Studio studio = new Studio();
		
		// Stops at the first end tag that next() returns, which is the item's own once readTextTag
		// or skip has consumed each child; isGoOn never changes.
		while (isGoOn && (XmlPullParser.END_TAG != parser.next()) ) {
			
            // getName is null for text events such as whitespace between tags, so those are passed
            // over.
            if( null == parser.getName() ) {
            	continue;
            }
            
			String name = parser.getName();
			
			if (name.equals(STUDIO_TAGNAME)) {
				studio.setStudioName(readTextTag(parser, STUDIO_TAGNAME));
				
			} else if (name.equals(STUDIOID_TAGNAME)) {
				String studioIdStr = readTextTag(parser, STUDIOID_TAGNAME);
				
				// Entries without a studio id are dropped
				if (null == studioIdStr || 0 == studioIdStr.length() ) {
					// Breaking here leaves the parser inside the item; readFeed's loop then skips
					// the item's remaining children as non-item tags.
					studio = null;
					break;
				}
				// Non-numeric id text throws NumberFormatException, which ends the whole parse.
				studio.setStudioId(Integer.parseInt(studioIdStr));
				
			} else {
				skip(parser);
				
			}
		}

		return studio;
	}
}
