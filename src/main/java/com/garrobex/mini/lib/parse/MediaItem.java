/*
 * Holds one media entry of a card's content, filled by Gson matching each field name to the same
 * JSON key; absent keys stay null.
 */
package com.garrobex.mini.lib.parse;

public class MediaItem {
	private String url;
	private String type;
	private String content_type;
	private String content_source;
	private String location;	
	
	public String getUrl() {
		return url;
	}
	public String getType() {
		return type;
	}
	public String getContent_type() {
		return content_type;
	}
	public String getContent_source() {
		return content_source;
	}
	public String getLocation() {
		return location;
	}

}
