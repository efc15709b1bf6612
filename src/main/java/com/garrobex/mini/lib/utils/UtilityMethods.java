/*
 * Static helpers shared across the app: converting between dips and pixels, parsing video URLs and
 * building view intents, looking up card and card-media rows through the ContentResolver,
 * rewriting text spans into clickable links, and small device, date, stream and version queries.
 * Each provider lookup opens a Cursor, reads at most its first row and closes it in a finally
 * block, returning null or false when nothing matches. getVideoViewIntent chains
 * extractFiveMinVideoId into createAolOnVideoEmbedUrl. updateURLLinkColor installs the nested span
 * classes so that taps on any rewritten span reach one NONURLSpanClickListener.
 */
package com.garrobex.mini.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.provider.CardMediaTableColumns;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.media.VideoWebActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class UtilityMethods {
    private static final String TAG = UtilityMethods.class.getSimpleName();

    /**
     * This method returns pixels value for device independent pixels.
     * 
     * @param context
     * @param dips
     * @return pixels
     */
    public static int dipsToPixels(Context context, int dips) {
        DisplayMetrics thisDisplay = context.getResources().getDisplayMetrics();
        // Multiplies by the display density and truncates toward zero through intValue, so 3 dips
        // at density 1.5 (4.5 px) gives 4, not 5.
        Float dipSize = dips * thisDisplay.density;
        return dipSize.intValue();
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme defines no actionBarSize, which leaves the
        // result at 0; otherwise the dimension is converted to whole pixels for this display.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * This method returns density independent pixels value for actual pixels.
     * 
     * @param context
     * @param pixels
     * @return dips
     */
    public static int pixelsToDips(Context context, int pixels) {
        DisplayMetrics thisDisplay = context.getResources().getDisplayMetrics();
        // Divides and truncates, so 10 px at density 1.5 (6.67 dips) gives 6; a round trip through
        // dipsToPixels can therefore lose a unit.
        Float dipSize = pixels / thisDisplay.density;
        return dipSize.intValue();
    }

    /**
     * extract the video id from the newsURL. Example http://on.garrobex.com/video/window-insider-
     * march-581851013?
     * icid=maing-mini%7Cmini%7Candroid%7Chero%7Cwindow%2Dinsider%2Dmarch%2D581851013
     * first it trims the query parameter and then on slash
     * 
     * @param videoUrl
     * @return
     */
    public static String extractFiveMinVideoId(String videoUrl) {
        String videoId = null;
        // A query string decides the branch. For a path ending in /video/clip-name-42 with no "?",
        // the text after the last "-" gives "42" when that dash comes after the last "/"; with no
        // such dash, the whole last segment is returned. When a "?" is present, the query is cut
        // off first and the text after the last "-" is used, so /video/clip-name-42?ref=a also
        // gives "42".
        int endIndex = videoUrl.lastIndexOf("?");
        if (endIndex == -1) {
            int startIndex = videoUrl.lastIndexOf("/");
            if (startIndex != -1) {
                int tmpIndex = videoUrl.lastIndexOf("-");
                if (tmpIndex > startIndex) {
                    videoId = videoUrl.substring(tmpIndex + 1);
                } else {
                    videoId = videoUrl.substring(startIndex + 1);
                }
            }
        } else {

            String tempString = videoUrl.substring(0, endIndex);
            int startIndex = tempString.lastIndexOf("-");

            if (startIndex >= 0) {
                videoId = tempString.substring(startIndex + 1);
            }
        }

        // Null when the URL has neither "?" nor "/", or has a "?" with no "-" before it.
        return videoId;
    }

    public static String createAolOnVideoEmbedUrl(String videoId) {
        // The id fills the single %s placeholder; a null id from extractFiveMinVideoId is
        // formatted as the text "null".
        return String.format(
                "http://www.engadget.com/embed-5min/?sid=577&playList=%s&sequential=0&shuffle=0",
                videoId);
    }

    /**
     * method for getting intent for video,because in mini we have different types of video enabled
     * from any sources.
     * 
     * @param context
     * @param videoURL
     * @return
     */
    public static Intent getVideoViewIntent(Context context, String videoURL) {
        Intent intent;
        if (videoURL.contains("on.garrobex.com")) {
            intent = new Intent(context, VideoWebActivity.class);

            intent.putExtra("video_url",
                    createAolOnVideoEmbedUrl(extractFiveMinVideoId(videoURL)));
            // Only this branch adds FLAG_ACTIVITY_NEW_TASK, which lets callers start it from a
            // non-Activity Context; the other two intents carry no flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (videoURL.endsWith("mp4")
                || videoURL.endsWith("3gp")) {
            // endsWith is case-sensitive and does not strip a query string, so a URL ending in
            // "clip.MP4" or "clip.mp4?x=1" falls through to the plain view intent.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoURL), "video/*");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(videoURL));
        }
        return intent;
    }

    public static String getCardThumbnailUrl(Context ctx, String articleUUID) {
        String url = null;
        Cursor cursor = null;
        try {
            // The shared cursor selects image-type media ordered by _id, so the first row is the
            // image with the lowest _id; a null cursor from a failed query, or no rows, leaves the
            // result null.
            cursor = getCardMediaCursor(ctx, articleUUID);
            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(cursor
                        .getColumnIndexOrThrow("url"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    public static String getCardVideoSourcelUrl(Context ctx, String articleUUID) {
        String url = null;
        Cursor cursor = null;
        try {
            // Follows the thumbnail lookup but filters on the location column rather than on type
            // and passes no sort order, so when several rows match, the provider decides which
            // comes first.
            Uri mediaURI = CardMediaTableColumns.CONTENT_URI;

            String[] projection = new String[] {
                    "_id", "url",
                    "content_type",
                    "location"
            };

            String selectMediaQuery = "article_uuid = ? AND location = ? ";

            String[] mimageqryarg = {
                    articleUUID, "primary_video"
            };

            cursor = ctx.getContentResolver().query(mediaURI, projection, selectMediaQuery,
                    mimageqryarg, null);

            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(cursor
                        .getColumnIndexOrThrow("url"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    public static String getCardVideoThumbnailUrl(Context ctx, String articleUUID) {
        String url = null;
        Cursor cursor = null;
        try {
            // Same as getCardVideoSourcelUrl apart from the location value it matches.
            Uri mediaURI = CardMediaTableColumns.CONTENT_URI;

            String[] projection = new String[] {
                    "_id", "url",
                    "content_type",
                    "location"
            };

            String selectMediaQuery = "article_uuid = ? AND location = ? ";

            String[] mimageqryarg = {
                    articleUUID, "primary_video_thumbnail"
            };

            cursor = ctx.getContentResolver().query(mediaURI, projection, selectMediaQuery,
                    mimageqryarg, null);

            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(cursor
                        .getColumnIndexOrThrow("url"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * The caller owns the returned cursor and must close it; any exception raised by the query is
     * printed and turned into a null return.
     */
    private static Cursor getCardMediaCursor(Context ctx, String articleUUID) {
        Cursor cursor = null;
        try {
            Uri mediaURI = CardMediaTableColumns.CONTENT_URI;
            String[] projection = new String[] {
                    "_id", "url",
                    "content_type",
                    "location"
            };
            String selectMediaQuery = "article_uuid = ? AND type = ? ";

            String[] mimageqryarg = {
                    articleUUID, "image"
            };
            String sortOrder = BaseColumns._ID;

            cursor = ctx.getContentResolver().query(mediaURI, projection, selectMediaQuery,
                    mimageqryarg, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which is what
        // startActivity resolves an implicit intent against, so true means a launch has a target.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static String getFormatedDate(Date curDate, String dateFormat) {
        // Locale.US keeps month and day names in English whatever the device locale; building a
        // new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat pt = new SimpleDateFormat(dateFormat, Locale.US);
        String dateTime = pt.format(curDate);
        return dateTime;
    }

    public static boolean isTablet(Context context) {
        // Both the large (3) and xlarge (4) screen size categories pass this test, and the result
        // is further limited to API level 11 and above.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        return (xlarge && Build.VERSION.SDK_INT >= 11);
    }

    public static String convertStreamToString(InputStream is) {
        // InputStreamReader here decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a "\n" even when the input's last line had none, and "\r\n"
                // endings become "\n"; an IOException is printed and the text read so far is
                // returned.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, so callers cannot read from it
                // afterwards.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getFirstCardUDID(ContentResolver cr) {
        String uuid = null;
        Cursor c = null;
        String[] mProjection = {
                BaseColumns._ID, "uuid"
        };
        try {
            // The LIMIT travels in the sort-order argument, so the query asks for the single card
            // with the largest created_unix; uuid stays null when no row comes back.
            c = cr.query(CardTableColumns.CONTENT_URI, mProjection, null, null,
                    "created_unix DESC LIMIT 1");
            if (c.moveToFirst()) {
                uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uuid;
    }

    /**
     * Any exception thrown while LinkMovementMethod handles a touch is swallowed, and the event is
     * reported as unhandled (false) instead of crashing the view.
     */
    public static class MovementCheck extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean val = false;
            try {
                val = super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
            }
            return val;
        }
    }

    /**
     * One callback for taps on both span kinds installed by updateURLLinkColor; it receives no URL
     * or position.
     */
    public interface NONURLSpanClickListener {
        public void onClick();
    }

    private static class CustomNONURLSpan extends ClickableSpan {
        NONURLSpanClickListener mListener;

        public CustomNONURLSpan(NONURLSpanClickListener listener) {
            this.mListener = listener;
        }

        /**
         * The highlight is set to transparent first so the tapped text shows no selection colour,
         * and then the listener runs.
         */
        @Override
        public void onClick(View view) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
            mListener.onClick();
        }
    }

    /**
     * Keeps its URL through URLSpan, but this onClick replaces URLSpan's default of opening that
     * URL with a call to the listener.
     */
    private static class CustomURLSpan extends URLSpan {

        Context mContext;
        NONURLSpanClickListener mListener;

        public CustomURLSpan(Context ctx, String url, NONURLSpanClickListener listener) {
            super(url);
            this.mContext = ctx;
            this.mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
            mListener.onClick();
        }
    }

    public static void updateURLLinkColor(final Context mContext, Spannable s,
            NONURLSpanClickListener listener) {
        // Walks every span of any type in the text. Each URLSpan is swapped for a CustomURLSpan at
        // SPAN_PRIORITY over the same range, and every other span gets a CustomNONURLSpan over its
        // range. Each range also gets an UnderlineSpan subclass used only to set the link or
        // headline colour and turn underlining off. The span array is fetched once, so spans added
        // inside the loop are not revisited.
        for (Object span : s.getSpans(0, s.length(), Object.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);

            if (span instanceof URLSpan) {
                URLSpan u = (URLSpan) span;
                String url = u.getURL();
                // Removing the original URLSpan stops its default click, which opens the URL, from
                // firing alongside the custom span.
                s.removeSpan(u);
                s.setSpan(new CustomURLSpan(mContext, url, listener), start, end, Spannable.SPAN_PRIORITY);

                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                        tp.setColor(mContext.getResources().getColor(R.color.tweet_link_text));
                        tp.setUnderlineText(false);
                    }
                }, start, end, 0x0);
            } else {

                s.setSpan(new CustomNONURLSpan(listener), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                        tp.setColor(mContext.getResources().getColor(R.color.card_headline_text));
                        tp.setUnderlineText(false);
                    }
                }, start, end, 0x0);
            }
        }
    }

    public static String getAppVersion(Context ctx) {

        // Value returned when the package lookup throws.
        String versionName = "1.0.0";
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    public static boolean isCardExist(Context ctx, String uuId) {
        Cursor cursor = null;
        try {
            Uri mediaURI = CardTableColumns.CONTENT_URI;
            String[] projection = new String[] {
                "uuid"
            };
            String selectMediaQuery = "uuid = ? ";
            String[] mimageqryarg = {
                uuId
            };

            cursor = ctx.getContentResolver().query(mediaURI, projection, selectMediaQuery,
                    mimageqryarg, null);
            // True only when exactly one row matches: zero rows, a null cursor or duplicate uuid
            // rows all give false. The finally block still closes the cursor after these returns.
            if (cursor == null)
                return false;
            else if (cursor.getCount() == 1) {
                return true;
            } else
                return false;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
