package com.garrobex.mobile.fiveminlibrary;

import android.net.Uri;
import android.util.Log;

/**
 * Builds request URLs for the video API. Every URL carries sid and skey, and only category, studio
 * and search requests add the no_html restriction.
 */
public class FiveMinAPI
{
	// Debug ID
	private static final String TAG = null;

	// 5 Min URLs
	private static final String FIVE_MIN_VIDEO_REQUEST_URL = "http://api.5min.com/video/%s/info.xml";
	private static final String FIVE_MIN_PLAYLIST_REQUEST_URL = "http://api.5min.com/video/list/info.xml";
	/**
	 * %s takes either a name or an int id; String.format prints ints in decimal.
	 */
	private static final String FIVE_MIN_CATEGORY_REQUEST_URL = "http://api.5min.com/category/%s/videos.xml";
	private static final String FIVE_MIN_VIDEO_SEARCH_REQUEST_URL = "http://api.5min.com/search/%s/videos.xml";
	private static final String FIVE_MIN_ALL_STUDIOS_REQUEST_URL = "http://studios.example/5min_studio_list.xml";
	private static final String FIVE_MIN_STUDIO_REQUEST_URL = "http://api.5min.com/studio/%s/videos.xml";

	// 5 Min Params
	private static final String NUM_RELATED_PARAM = "num_related_return";
	private static final String NUM_VIDEOS_PARAM = "num_of_videos";
	private static final String VIDEO_GROUP_PARAM = "video_group_id";
	private static final String SORT_PARAM = "sort";
	private static final String SID_PARAM = "sid";
	private static final String SID_VALUE = "YOUR_5MIN_SID";
	private static final String SKEY_PARAM = "skey";
	private static final String SKEY_VALUE = "YOUR_5MIN_SKEY";
	private static final String RESTRICTION_PARAM = "restriction";
	private static final String RESTRICTION_NO_HTML = "no_html";
	private static final String SHOW_RENDITIONS_PARAM = "show_renditions";
	private static final String PAGE_PARAM = "page";

	// different sort types to apply on Video queries
	public enum SortType
	{
		/**
		 * The name() of each constant is sent as the sort value, so renaming one changes the
		 * request.
		 */
		featured,
		most_viewed,
		top_rated,
		most_discussed,
		most_favorite,
		most_recent
	}

	// just the videos

	public static String get5MinVideoRequestUrl(final int videoId)
	{
		// These overloads funnel into the three-argument form with page -1 (no page) and
		// renditions on.
		return get5MinVideoRequestUrl(Integer.toString(videoId));
	}

	public static String get5MinVideoRequestUrl(final int videoId, final int page)
	{
		return get5MinVideoRequestUrl(Integer.toString(videoId), page);
	}

	public static String get5MinVideoRequestUrl(final String videoId)
	{
		// -1 means no page parameter, because appendPageNumber adds only values above 0.
		return get5MinVideoRequestUrl(videoId, -1);
	}

	public static String get5MinVideoRequestUrl(final String videoId, final int page)
	{
		return get5MinVideoRequestUrl(videoId, page, true);
	}

	public static String get5MinVideoRequestUrl(final String videoId, final int page, final boolean showRenditions)
	{
		// The id is placed in the path as given; the builder encodes only appendQueryParameter
		// values.
		final String fiveMinVideoReq = String.format(FIVE_MIN_VIDEO_REQUEST_URL, videoId);

		final Uri.Builder uriBuilder = Uri.parse(fiveMinVideoReq).buildUpon();

		// Parameters appear in append order: page, sid, skey, show_renditions.
		appendPageNumber(uriBuilder, page);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		// show renditions
		appendShowRenditions(uriBuilder, showRenditions);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	// video with related videos

	public static String get5MinVideoAndRelatedVideosRequestUrl(final int videoId, final int maxNumOfRVideos)
	{
		return get5MinVideoAndRelatedVideosRequestUrl(Integer.toString(videoId), Integer.toString(maxNumOfRVideos));
	}

	public static String get5MinVideoAndRelatedVideosRequestUrl(final String videoId, final int maxNumOfRVideos)
	{
		return get5MinVideoAndRelatedVideosRequestUrl(videoId, Integer.toString(maxNumOfRVideos));
	}

	public static String get5MinVideoAndRelatedVideosRequestUrl(final String videoId, final String maxNumOfRVideos)
	{
		return get5MinVideoAndRelatedVideosRequestUrl(videoId, maxNumOfRVideos, true);

	}

	public static String get5MinVideoAndRelatedVideosRequestUrl(final String videoId, final String maxNumOfRVideos,
			final boolean showRenditions)
	{
		final String fiveMinVideoReq = String.format(FIVE_MIN_VIDEO_REQUEST_URL, videoId);

		// No page parameter here. The related count is sent as given, even when empty.
		final Uri.Builder uriBuilder = Uri.parse(fiveMinVideoReq).buildUpon();

		// set the max number of related videos
		uriBuilder.appendQueryParameter(NUM_RELATED_PARAM, maxNumOfRVideos);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		// show renditions
		appendShowRenditions(uriBuilder, showRenditions);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	// play lists

	public static String get5MinVideoPlayListRequestUrl(final int playListId)
	{
		return get5MinVideoPlayListRequestUrl(Integer.toString(playListId));
	}

	public static String get5MinVideoPlayListRequestUrl(final String playListId)
	{
		return get5MinVideoPlayListRequestUrl(playListId, true);
	}

	public static String get5MinVideoPlayListRequestUrl(final String playListId, final boolean showRenditions)
	{
		// The playlist id goes in the query as video_group_id, not in the path.
		final Uri.Builder uriBuilder = Uri.parse(FIVE_MIN_PLAYLIST_REQUEST_URL).buildUpon();

		// set the play list id
		uriBuilder.appendQueryParameter(VIDEO_GROUP_PARAM, playListId);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		// show renditions
		appendShowRenditions(uriBuilder, showRenditions);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	// categories

	public static String get5MinCategoryRequestUrl(final String categoryName, final int maxNumOfVideos)
	{
		// build the url pointing to the category
		final String fiveMinCatReq = String.format(FIVE_MIN_CATEGORY_REQUEST_URL, categoryName);

		// add sort order and build
		return build5MinCategoryRequestUrl(fiveMinCatReq, maxNumOfVideos, SortType.most_recent);
	}

	/**
	 * Overloads without a sort type use most_recent.
	 */
	public static String get5MinCategoryRequestUrl(final int categoryId, final int maxNumOfVideos)
	{
		// build the url pointing to the category
		final String fiveMinCatReq = String.format(FIVE_MIN_CATEGORY_REQUEST_URL, categoryId);

		// add sort order and build
		return build5MinCategoryRequestUrl(fiveMinCatReq, maxNumOfVideos, SortType.most_recent);
	}

	public static String get5MinCategoryRequestUrl(final String categoryName, final int maxNumOfVideos,
			final SortType sortType)
	{
		// build the url pointing to the category
		final String fiveMinCatReq = String.format(FIVE_MIN_CATEGORY_REQUEST_URL, categoryName);

		// add sort order and build
		return build5MinCategoryRequestUrl(fiveMinCatReq, maxNumOfVideos, sortType);
	}

	public static String get5MinCategoryRequestUrl(final int categoryId, final int maxNumOfVideos, final SortType sortType)
	{
		// build the url pointing to the category
		final String fiveMinCatReq = String.format(FIVE_MIN_CATEGORY_REQUEST_URL, categoryId);

		// add sort order and build
		return build5MinCategoryRequestUrl(fiveMinCatReq, maxNumOfVideos, sortType);
	}

	private static String build5MinCategoryRequestUrl(final String fiveMinCatReq, final int maxNumOfVideos,
			final SortType sortType)
	{
		final Uri.Builder uriBuilder = Uri.parse(fiveMinCatReq).buildUpon();

		// set the max number of videos to return 
		if ( maxNumOfVideos > 0 )
		{
			// A count of 0 or less leaves num_of_videos out entirely.
			uriBuilder.appendQueryParameter(NUM_VIDEOS_PARAM, Integer.toString(maxNumOfVideos));
		}

		// set sort order
		uriBuilder.appendQueryParameter(SORT_PARAM, sortType.name());

		// set no html restriction
		uriBuilder.appendQueryParameter(RESTRICTION_PARAM, RESTRICTION_NO_HTML);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	// studios

	public static String get5MinAllStudiosRequestUrl()
	{
		// start with all studios url
		final Uri.Builder uriBuilder = Uri.parse(FIVE_MIN_ALL_STUDIOS_REQUEST_URL).buildUpon();

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	public static String get5MinStudioRequestUrl(final int studioId)
	{
		// A count of 0 means num_of_videos is omitted.
		return get5MinStudioRequestUrl(Integer.toString(studioId), 0);
	}

	public static String get5MinStudioRequestUrl(final int studioId, final int maxNumOfVideos)
	{
		return get5MinStudioRequestUrl(Integer.toString(studioId), maxNumOfVideos);
	}

	public static String get5MinStudioRequestUrl(final String studioId, final int maxNumOfVideos)
	{
		// build the url pointing to the studio
		final String fiveMinStudioReq = String.format(FIVE_MIN_STUDIO_REQUEST_URL, studioId);

		final Uri.Builder uriBuilder = Uri.parse(fiveMinStudioReq).buildUpon();

		// set the max number of videos to return if found
		if ( maxNumOfVideos > 0 )
		{
			uriBuilder.appendQueryParameter(NUM_VIDEOS_PARAM, Integer.toString(maxNumOfVideos));
		}

		// set no html restriction
		uriBuilder.appendQueryParameter(RESTRICTION_PARAM, RESTRICTION_NO_HTML);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	// search

	public static String get5MinSearchRequestUrl(final String encSearchQuery)
	{
		return get5MinSearchRequestUrl(encSearchQuery, 0);
	}

	public static String get5MinSearchRequestUrl(final String encSearchQuery, final int maxNumOfVideos)
	{
		// build the url pointing to the search
		final String fiveMinSearchReq = String.format(FIVE_MIN_VIDEO_SEARCH_REQUEST_URL, encSearchQuery);

		// The query goes into the path unchanged and Uri.parse does not encode it, so it must
		// arrive already encoded.
		final Uri.Builder uriBuilder = Uri.parse(fiveMinSearchReq).buildUpon();

		// set the max number of videos to return
		if ( maxNumOfVideos > 0 )
		{
			uriBuilder.appendQueryParameter(NUM_VIDEOS_PARAM, Integer.toString(maxNumOfVideos));
		}

		// set no html restriction
		uriBuilder.appendQueryParameter(RESTRICTION_PARAM, RESTRICTION_NO_HTML);

		// set SID & SKEY
		appendSidAndSkey(uriBuilder);

		// build the url and return
		final String requestUrl = uriBuilder.build().toString();

		Log.d(TAG, requestUrl);
		return requestUrl;
	}

	/*
	 * Append SID (Source ID) and SKEY (Secret Key) used to identify publisher
	 */
	public static void appendSidAndSkey(Uri.Builder uriBuilder)
	{
		// sid is always appended before skey.
		appendSid(uriBuilder);
		appendSkey(uriBuilder);
	}

	public static void appendSid(Uri.Builder uriBuilder)
	{
		uriBuilder.appendQueryParameter(SID_PARAM, SID_VALUE);
	}

	public static void appendSkey(Uri.Builder uriBuilder)
	{
		uriBuilder.appendQueryParameter(SKEY_PARAM, SKEY_VALUE);
	}

	/*
	 * Append page number with request, must be 1 or greater to apply
	 */
	public static void appendPageNumber(final Uri.Builder uriBuilder, int pageNumber)
	{

		// Values of 0 or less, such as the -1 default, are skipped.
		if ( pageNumber > 0 )
		{
			uriBuilder.appendQueryParameter(PAGE_PARAM, Integer.toString(pageNumber));
		}
	}

	/*
	 * Append request to show renditions, otherwise only show default rendition  
	 */
	public static void appendShowRenditions(final Uri.Builder uriBuilder, boolean showRenditions)
	{
		// Sent for both true and false, so the flag is always explicit.
		uriBuilder.appendQueryParameter(SHOW_RENDITIONS_PARAM, Boolean.toString(showRenditions));
	}
}
