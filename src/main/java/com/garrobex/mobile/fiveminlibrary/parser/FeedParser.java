/*
 * Provides a base for feed parsers built on XmlPullParser: the tag and attribute names of the
 * feed, plus helpers to read a text element, read one attribute and skip a subtree. Each helper
 * expects the parser to be on a START_TAG. readTextTag leaves it on the matching END_TAG,
 * readAttribute does not move it, and skip consumes everything through the matching end tag.
 * Subclasses combine these while they walk a feed.
 */
package com.garrobex.mobile.fiveminlibrary.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FeedParser {

    /**
     * A null namespace makes require accept the named tag in any namespace.
     */
    protected static final String ns = null;
    protected static final String MEDIA_THUMBNAIL_TAGNAME = "media:thumbnail";
    protected static final String IMAGE_TAGNAME = "image";
    protected static final String IMAGE_CREDITS_TAGNAME = "image_credits";
    protected static final String CHANNEL_TAGNAME = "channel";
    protected static final String ITEM_TAGNAME = "item";
    protected static final String RSS_TAGNAME = "rss";
    protected static final String LINK_TAGNAME = "link";
    protected static final String TITLE_TAGNAME = "title";
    protected static final String DESCRIPTION_TAGNAME = "description";
    protected static final String STUDIO_NAME_TAGNAME = "studioName";
    protected static final String STATISTICS_TAGNAME = "media:statistics";
    protected static final String ENCLOSURE_TAGNAME = "enclosure";
    protected static final String CONTENT_TAGNAME = "media:content";
    protected static final String URL_TAGNAME = "url";
    protected static final String HEIGHT_TAGNAME = "height";
    protected static final String WIDTH_TAGNAME = "width";
    protected static final String ID_TAGNAME = "id";
    protected static final String TTL_TAGNAME = "ttl";
    protected static final String COMMUNITY_TAGNAME = "media:community";
    protected static final String CATEGORY_TAGNAME = "media:category";
    protected static final String RATING_TAGNAME = "media:rating";
    protected static final String LANGUAGE_TAGNAME = "language";
    protected static final String CREDIT_TAGNAME = "media:credit";
    protected static final String PUBLISH_DATE_TAGNAME = "pubDate";
    protected static final String RELATED_TAGNAME = "related";
    protected static final String BACKLINKS_TAGNAME = "media:backLinks";
    protected static final String KEYWORDS_TAGNAME = "media:keywords";
    protected static final String ROLE_ATTRIBUTE_NAME = "role";
    protected static final String VIEWS_ATTRIBUTE_NAME = "views";
    protected static final String URL_ATTRIBUTE_NAME = "url";
    protected static final String TYPE_ATTRIBUTE_NAME = "type";
    protected static final String TYPE_TAGNAME = "type";
    protected static final String EXPRESSION_ATTRIBUTE_NAME = "expression";
    protected static final String ID_ATTRIBUTE_NAME = "id";
    protected static final String LINK_ATTRIBUTE_NAME = "link";
    protected static final String TITLE_ATTRIBUTE_NAME = "title";
    protected static final String FILESIZE_ATTRIBUTE_NAME = "fileSize";
    protected static final String BITRATE_ATTRIBUTE_NAME = "bitrate";
    protected static final String DURATION_ATTRIBUTE_NAME = "duration";
    protected static final String HEIGHT_ATTRIBUTE_NAME = "height";
    protected static final String WIDTH_ATTRIBUTE_NAME = "width";
    protected static final String LANG_ATTRIBUTE_NAME = "lang";
    protected static final String BACKLINK_TAGNAME = "media:backLink";
    protected static final String RENDITION_NAME_ATTRIBUTE_NAME = "renditionName";
    protected static final String RENDITION_TYPE_ATTRIBUTE_NAME = "renditionType";


    /**
     * require throws XmlPullParserException unless the parser is on a start tag named tagName, and
     * again unless readText ends on the same element's end tag. For <title>Foo</title> it returns
     * "Foo"; for <title/> it returns "".
     */
    protected String readTextTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String value = readText(parser);

        parser.require(XmlPullParser.END_TAG, ns, tagName);

        return value;
    }


    /**
     * Does not advance the parser, so the caller must still consume or skip the element.
     * getAttributeValue with a null namespace returns null when the attribute is absent.
     */
    protected String readAttribute(XmlPullParser parser, String tagName, String attributeName) throws IOException, XmlPullParserException {

        String value = "";

        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String tag = parser.getName();
        if (tag.equals(tagName)) {
            value = parser.getAttributeValue(null, attributeName);
        }

        return value;
    }

    /**
     * Moves exactly one event forward. On text it captures the text, then nextTag moves to the
     * following tag, which is the closing tag for a plain text element. On anything else it
     * returns "" and leaves the parser on that event, for example END_TAG for an empty element or
     * a child START_TAG.
     */
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Skipping must begin on the start tag of the element being skipped, because depth starts
        // at 1 for it.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements, and text and other events leave it unchanged. For
        // <a><b/></a> it goes 1, 2 at <b>, 1 at </b> and 0 at </a>, so the parser stops on the
        // skipped element's own end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
