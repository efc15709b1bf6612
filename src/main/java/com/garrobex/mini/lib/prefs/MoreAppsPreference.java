/*
 * Builds a preference row that shows other apps as a grid of tappable tiles. getView inflates a
 * fresh layout, keeps its table and widget frame in fields, and asks MoreAppsManager to fetch the
 * app list with this object as listener. The answer comes back through onMoreAppsForceGetComplete,
 * which fills the table that the most recent getView stored. Each tile opens the app's store URL
 * and loads its icon through the shared Volley request queue.
 */
package com.garrobex.mini.lib.prefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.moreapps.App;
import com.garrobex.mobile.core.moreapps.MoreAppsForceGetEvent;
import com.garrobex.mobile.core.moreapps.MoreAppsManager;

import java.util.ArrayList;

/**
 * Creates a "more apps" section in preferences screen. Apps are fetched using
 * {@link MoreAppsManager}.
 */
public class MoreAppsPreference extends Preference implements MoreAppsManager.MoreAppsForceGetEventListener {

    private static String TAG = MoreAppsPreference.class.getSimpleName();

    /**
     * Set by each getView call and read only when an answer arrives, so a fetch always fills the
     * latest inflated table.
     */
    private TableLayout tableMoreApps;
    /**
     * Its measured width sets the column count; it is null until getView has run.
     */
    private View frame;

    public MoreAppsPreference(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoreAppsPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public MoreAppsPreference(final Context context) {
        this(context, null);
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        super.getView(convertView, parent);

        // A new view is inflated on every call instead of reusing convertView, so each bind
        // replaces both fields and starts a new fetch.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pref_moreapps, null);
        tableMoreApps = (TableLayout) view.findViewById(R.id.table_moreapps);
        frame = view.findViewById(android.R.id.widget_frame);

        final MoreAppsManager mgr = MoreAppsManager.getInstance();
        mgr.forceGetAppList(getContext(), this);

        return view;
    }

    @Override
    public void onMoreAppsForceGetComplete(final MoreAppsForceGetEvent e) {
        // A null or empty list only logs, so the table keeps whatever the layout already holds.
        final ArrayList<App> data = e.getAppList();
        if (data == null || data.isEmpty()) Logger.v(TAG, "no apps returned");
        else {
            Logger.v(TAG, "got " + data.size() + " apps");
            populateMoreAppsList(data);
        }
    }

    private void populateMoreAppsList(final ArrayList<App> data) {
        // dynamically create columns according to width of parent
        final int parentW = frame.getWidth();
        // getDimension returns pixels as a float and the cast drops the fraction before the value
        // is widened back to float, so 100.5 px counts as 100.
        final float width =
                (int) getContext().getResources().getDimension(R.dimen.more_apps_item_width);
        final float margin =
                (int) getContext().getResources().getDimension(R.dimen.more_apps_item_margin);
        // Each column needs the item width plus a margin on both sides. For example, a frame 720
        // px wide with a 100 px item and a 10 px margin gives 720 / 120 = 6 columns. A frame not
        // laid out yet (width 0) or narrower than one item still gets one column.
        final int columns = Math.max(1, (int) (parentW / (width + margin * 2)));

        TableRow tableRow = new TableRow(getContext());
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tableRow.setLayoutParams(lp);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (tableMoreApps != null) {
            // Each bind fetches again and every answer fills the latest table: rows of an earlier
            // answer are dropped rather than added twice.
            tableMoreApps.removeAllViews();
            // Position of the next tile inside the current row; it goes back to 0 whenever a full
            // row is committed.
            int i = 0;
            for (final App app : data) {
                // Copied into finals so the click and image listeners below can capture them.
                final String appName = app.getName();
                final String appStoreUrl = app.getStoreUrl();
                final ViewGroup appTile = (ViewGroup) inflater
                        .inflate(R.layout.moreapps_grid_item, tableRow, false);
                appTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MetricHelper.trackEvent("clicks more apps", appName);

                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appStoreUrl));
                        getContext().startActivity(intent);
                    }
                });

                final TextView textName = (TextView) appTile.findViewById(R.id.text_app_name);
                textName.setText(app.getName());

                // The icon request is queued without an error listener, so a failed load leaves
                // the tile with only its name.
                final RequestQueue queue = NetworkCache.getInstance().getRequestQueue();
                final ImageRequest request = new ImageRequest(
                        app.getIconUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(final Bitmap bitmap) {
                                final TextView textName =
                                        (TextView) appTile.findViewById(R.id.text_app_name);
                                textName.setText(appName);

                                final ImageView ivIcon =
                                        (ImageView) appTile.findViewById(R.id.iv_app_icon);
                                ivIcon.setImageBitmap(bitmap);
                            }
                        }, 0, 0, Bitmap.Config.ARGB_8888, null
                );
                queue.add(request);

                tableRow.addView(appTile, i);
                // With 7 apps and 3 columns, rows are committed after the 3rd and 6th apps; the
                // 7th sits alone with i = 1 and is committed by the else branch because it is the
                // last item.
                if (++i % columns == 0) {
                    tableMoreApps.addView(tableRow);
                    tableRow = new TableRow(getContext());
                    i = 0;
                } else {
                    // add the last, partly filled row
                    if (data.indexOf(app) == data.size() - 1) {
                        tableMoreApps.addView(tableRow);
                    }
                }
            }
        }
    }
}
