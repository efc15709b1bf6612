/*
 * Parses RSS video feeds into FiveMinVideo objects, either as a list or as a single video. Each
 * public entry point takes a string, which it wraps in a byte stream, or takes a stream directly.
 * It then places the parser on the root element, which must be "rss", and closes the stream when
 * done. The channel element is entered rather than skipped, so each item below it reaches
 * getVideoInfo. getVideoInfo dispatches on child tag names and recurses into related items.
 * Reading text and attributes and skipping subtrees are done by helpers from the FeedParser base.
 */
package com.garrobex.mobile.fiveminlibrary.parser;

import android.util.Xml;

import com.garrobex.mobile.fiveminlibrary.model.FiveMinVideo;
import com.garrobex.mobile.fiveminlibrary.model.Image;
import com.garrobex.mobile.fiveminlibrary.model.Rendition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FiveMinFeedParser extends FeedParser {

	/**
	 * When true, the main video URL taken from a media:content without renditionType is rewritten
	 * to its lower definition file; only the one-argument constructor sets it.
	 */
	private boolean getLowerDefVideo = false;

	public FiveMinFeedParser() {
	}

	public FiveMinFeedParser(boolean getLowerDef) {
		getLowerDefVideo = getLowerDef;
	}

	public List<FiveMinVideo> parseVideoListFeed(String xmlString)
			throws XmlPullParserException, IOException {

		// getBytes encodes with the platform default charset, and the null encoding passed to
		// setInput leaves detection to the parser.
		InputStream is = new ByteArrayInputStream(xmlString.getBytes());
		return parseVideoListFeed(is);
	}

	public List<FiveMinVideo> parseVideoListFeed(InputStream in)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// nextTag moves past the prolog to the root start tag, so the require check on "rss"
			// can succeed; any other root throws XmlPullParserException.
			parser.nextTag();
			return readVideoListFeed(parser);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
	
	public FiveMinVideo parseVideoFeed(String xmlString)
			throws XmlPullParserException, IOException {

		InputStream is = new ByteArrayInputStream(xmlString.getBytes());
		return parseVideoFeed(is);
	}

	public FiveMinVideo parseVideoFeed(InputStream in)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readVideoFeed(parser);
		} finally {
			in.close();
		}
	}

	private FiveMinVideo readVideoFeed(XmlPullParser parser
			)
			throws XmlPullParserException, IOException {

		// Only the first item is read, because the loop breaks after it, so null comes back when
		// the document holds no item.
		parser.require(XmlPullParser.START_TAG, ns, "rss");
		FiveMinVideo videoInfo = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String tagName = parser.getName();

			// Continuing here enters channel instead of skipping it, so its item children arrive
			// as later events.
			if (tagName.equals("channel")) {
				
				continue;
				
			} else if (tagName.equals("item")) {
				
				videoInfo = getVideoInfo(parser);
				break;
				
			} else
				skip(parser);
		}

		return videoInfo;
	}

	private List<FiveMinVideo> readVideoListFeed(XmlPullParser parser
			)
			throws XmlPullParserException, IOException {
		// Items are added in document order; a feed with no item gives an empty list, not null.
		List<FiveMinVideo> entries = new ArrayList<FiveMinVideo>();

		parser.require(XmlPullParser.START_TAG, ns, "rss");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String tagName = parser.getName();

			if (tagName.equals("channel")) {
				
				continue;
				
			} else if (tagName.equals("item")) {
				
				entries.add(getVideoInfo(parser));
				
			} else
				skip(parser);
		}

		return entries;
	}

	private FiveMinVideo getVideoInfo(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Loops until the item's own end tag; end tags of other children are passed over. Items
		// nested under related are consumed by the recursive call up to their own end tag, so they
		// do not stop this loop early.
		parser.require(XmlPullParser.START_TAG, ns, "item");
		FiveMinVideo fiveMinVideo = new FiveMinVideo();
		boolean isGoOn = true;
		while (isGoOn) {
			int tagEventType = parser.next();
			
			if (tagEventType == XmlPullParser.START_TAG) {
				
				String tagName = parser.getName();
				
				if (tagName.equals("id")) {
					
					String videoIdStr = readTextTag(parser, "id");
					
					// An empty id leaves the video id unset; non-numeric text throws
					// NumberFormatException, which ends the whole parse.
					if (!videoIdStr.isEmpty())
						fiveMinVideo.setVideoId(Integer.parseInt(videoIdStr));
					
				} else if (tagName.equals("title")) {
					
					fiveMinVideo.setTitle(readTextTag(parser, "title"));
					
				} else if (tagName.equals("description")) {
					
					String description = readTextTag(parser, "description");
					
					// HTML descriptions keep only the text of the first paragraph, e.g. "<a
					// href=...>...</a><p>Text</p>" gives "Text"; the +3 skips the "<p>" itself. One
					// with no paragraph is kept whole.
					if (description.startsWith("<a href") && description.indexOf("<p>") >= 0
							&& description.indexOf("</p>") > description.indexOf("<p>"))
						description = description.substring(description.indexOf("<p>") + 3, description.indexOf("</p>"));
					
					fiveMinVideo.setDescription(description);
					
				} else if (tagName.equals("link")) {
					
					fiveMinVideo.setWebLink(readTextTag(parser, "link"));
					
				} else if (tagName.equals("studioName")) {
					
					fiveMinVideo.setStudioName(readTextTag(parser, "studioName"));
					
				} else if (tagName.equals("enclosure")) {
					
					fiveMinVideo.setEmbedLink(readAttribute(parser, "enclosure",
							"url"));
					
				} else if (tagName.equals("media:community")) {
					
					// media:community is entered, not skipped, so children such as
					// media:statistics are handled by this same loop.
					continue;
					
				} else if (tagName.equals("media:statistics")) {
					
					String viewsStr = readAttribute(parser, "media:statistics", "views");
					
					if (viewsStr != null)
						fiveMinVideo.setViews(Integer.parseInt(viewsStr));

				} else if (tagName.equals("media:content")) {
					
					// A media:content with a renditionType attribute becomes one Rendition in the
					// video's list; one without it fills the main video fields instead.
					String renditionType = readAttribute(parser,
							"media:content", "renditionType");
					
					if (renditionType != null) {
						
						Rendition rendition = new Rendition();
						rendition.setRenditionType(renditionType);
						rendition.setRenditionName(readAttribute(parser,
								"media:content", "renditionName"));
						rendition.setUrl(readAttribute(parser,
								"media:content", "url"));
						rendition.setContentType(readAttribute(parser,
								"media:content", "type"));
						
						String fileSize = readAttribute(parser,
								"media:content", "fileSize");
						if (fileSize != null)
							rendition.setSize(Integer.parseInt(fileSize));
						
						String duration = readAttribute(parser,
								"media:content", "duration");
						if (duration != null)
							rendition.setDuration(Integer.parseInt(duration));
						
						String bitrate = readAttribute(parser,
								"media:content", "bitrate");
						if (bitrate != null)
							rendition.setBitrate(Integer.parseInt(bitrate));
						
						String width = readAttribute(parser,
								"media:content", "width");
						if (width != null)
							rendition.setWidth(Integer.parseInt(width));
						
						String height = readAttribute(parser,
								"media:content", "height");
						if (height != null)
							rendition.setHeight(Integer.parseInt(height));
						
						fiveMinVideo.addRendition(rendition);
					} else {
						
						String url = readAttribute(parser,
								"media:content", "url");
						
						// Swap the rendition suffix after the last "_" for "1" to get the lower definition file
						if (getLowerDefVideo) {
							// For example "clip_4.mp4" gives extension ".mp4" and prefix "clip_",
							// so the URL becomes "clip_1.mp4".
							String extention = url.substring(
									url.lastIndexOf("."), url.length());
							url = url.substring(0, url.lastIndexOf("_") + 1);
							url += "1" + extention;
						}
						
						fiveMinVideo.setVideoUrl(url);
						
						fiveMinVideo.setContentType(readAttribute(parser,
								"media:content", "type"));
						
						fiveMinVideo.setExpression(readAttribute(parser,
								"media:content", "expression"));
						
						String fileSize = readAttribute(parser,
								"media:content", "fileSize");
						if (fileSize != null)
							fiveMinVideo.setFileSize(Integer.parseInt(fileSize));
						
						String duration = readAttribute(parser,
								"media:content", "duration");
						if (duration != null)
							fiveMinVideo.setDuration(Integer.parseInt(duration));
						
						String bitrate = readAttribute(parser,
								"media:content", "bitrate");
						if (bitrate != null) 
							fiveMinVideo.setBitrate(Integer.parseInt(bitrate));
						
						fiveMinVideo.setLang(readAttribute(parser,
								"media:content", "lang"));
					}

				} else if (tagName.equals("media:thumbnail")) {
					
					continue;
					
				} else if (tagName.equals("media:category")) {
					
					fiveMinVideo.setCategory(readTextTag(parser,
							"media:category"));
					
				} else if (tagName.equals("media:credit")) {
					
					// The role attribute is read while the parser still sits on the start tag,
					// before readTextTag moves on; a credit with another role is left unread, and
					// its text and end tag are ignored by this loop.
					if ("author".equals(readAttribute(parser, "media:credit",
							"role"))) {
						fiveMinVideo.setAuthor(readTextTag(parser,
								"media:credit"));
					}
					
				} else if (tagName.equals("media:rating")) {
					
					fiveMinVideo.setRating(readTextTag(parser, "media:rating"));
					
				} else if (tagName.equals("media:keywords")) {
					
					fiveMinVideo.setKeywords(readTextTag(parser,
							"media:keywords"));
					
				} else if (tagName.equals("media:backLinks")) {
					
					fiveMinVideo.setBacklinks((readBackLinksTag(parser)));
					
				} else if (tagName.equals("related")) { 
					
					List<FiveMinVideo> videos = getRelatedVideos(parser);
					fiveMinVideo.setRelatedVideos(videos);
					
				} else if (tagName.equals("pubDate")) {
					
					String dateString = readTextTag(parser, "pubDate");
					Date publishDate = null;
					
					try {
						// The English locale lets day and month names parse whatever the device
						// locale is; a date that does not match the pattern falls back to the
						// current time.
						DateFormat formatter = new SimpleDateFormat(
								"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
						publishDate = formatter.parse(dateString);
					} catch (ParseException e) {
						publishDate = new Date();
					}
					
					fiveMinVideo.setPublishDate(publishDate);
					
				} else if (tagName.equals("image")) {
					
					Image videoImage = readImageTag(parser);
					fiveMinVideo.setVideoImage(videoImage);
					
				} else {
					
					skip(parser);
					
				}
			} else if (tagEventType == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				break;
			}
		}
		
		return fiveMinVideo;
	}

	/**
	 * Collects the item children of a related element until its end tag, each through
	 * getVideoInfo, so a related video can carry its own related list.
	 */
	private List<FiveMinVideo> getRelatedVideos(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		List<FiveMinVideo> entries = new ArrayList<FiveMinVideo>();

		parser.require(XmlPullParser.START_TAG, ns, "related");
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			
			if (name.equals("item")) {
				entries.add(getVideoInfo(parser));
			} else {
				skip(parser);
			}
		}
		return entries;
	}

	private Image readImageTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "image");
		Image image = new Image();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				image.setTitle(readTextTag(parser, "title"));
			} else if (name.equals("url")) {
				String url = readTextTag(parser, "url");
				// The size suffix goes before the extension, so "pic.jpg" becomes
				// "pic_480_320.jpg".
				String extention = url.substring(url.lastIndexOf("."),
						url.length());
				url = url.substring(0, url.lastIndexOf("."));
				url += "_480_320" + extention;
				image.setThumbnailLink(url);
			} else if (name.equals("description")) {
				image.setDescription(readTextTag(parser, "description"));
			} else if (name.equals("width")) {
				String widthStr = readTextTag(parser, "width");
				if (!widthStr.isEmpty())
					image.setImageWidth(Integer.parseInt(widthStr));
			} else if (name.equals("height")) {
				String heightStr = readTextTag(parser, "height");
				if (!heightStr.isEmpty())
					image.setImageHeight(Integer.parseInt(heightStr));
			} else {
				skip(parser);
			}
		}
		return image;
	}

	private List<String> readBackLinksTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "media:backLinks");
		List<String> backlinks = new ArrayList<String>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("media:backLink")) {
				// Spaces are replaced with %20 so each back link can be used as a URL.
				backlinks.add(readTextTag(parser, "media:backLink").replace(
						" ", "%20"));
			} else {
				skip(parser);
			}
		}
		return backlinks;
	}

}
