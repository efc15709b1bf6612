/*
 * Pairs a result type with the feed handler that produced it. GetAppsTransaction builds one per
 * fetch with one of the two constants as its type.
 */
package com.garrobex.mobile.core.moreapps;

/**
 * Result of a GetAppsTransaction: type GET_DATA_SUCCESS with the parsed feed, or GET_DATA_ERROR.
 */
public class MoreAppsEvent
{
	public static final String GET_DATA_SUCCESS = "GET_DATA_SUCCESS";
	public static final String GET_DATA_ERROR = "GET_DATA_ERROR";

	private final String type;
	/**
	 * Handler that did the parsing; its app list is complete only for a success event.
	 */
	private final AppFeedHanlder handler;

	public MoreAppsEvent(String type, AppFeedHanlder handler)
	{
		this.type = type;
		this.handler = handler;
	}

	public String getType()
	{
		return type;
	}

	public AppFeedHanlder getHanlder()
	{
		return handler;
	}
}
