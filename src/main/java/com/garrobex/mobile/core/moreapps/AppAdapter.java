/*
 * Binds App items to list rows. Each row shows the name, shows the featured label only for
 * featured apps and starts a background download of the icon. A reused row is guarded against
 * showing a late icon that belongs to the app it showed before.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.core.uitasks.BitmapWorkerHandler;
import com.garrobex.mobile.core.uitasks.BitmapWorkerTask;
import com.garrobex.mobile.uicore.R;

import java.util.ArrayList;

/**
 * Rows of layoutRes (moreapps_item): icon, name and, for featured apps, the featured label in
 * featuredColorRes (-1 keeps the layout's colour).
 */
public class AppAdapter extends ArrayAdapter<App>
{
	/**
	 * The same layout goes to the superclass and is kept here, because getView inflates rows
	 * itself.
	 */
	private final int layoutRes;
	/**
	 * A colour resource id, or -1 to keep the layout's own text colour.
	 */
	private final int featuredColorRes;

	public AppAdapter(Context context, int layoutRes, ArrayList<App> apps, int featuredColorRes)
	{
		super(context, layoutRes, apps);
		this.layoutRes = layoutRes;
		this.featuredColorRes = featuredColorRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when the list offers one and only inflates a new row otherwise;
		// attachToRoot is false because the list attaches rows itself.
		View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		App app = getItem(position);

		((TextView) view.findViewById(R.id.app_name)).setText(app.getName());

		TextView featured = (TextView) view.findViewById(R.id.featured_text);
		// GONE rather than INVISIBLE, so the label takes no space for apps that are not featured.
		// It is set on every bind because a reused row may still show the state of its previous
		// app.
		featured.setVisibility(app.isFeatured() ? View.VISIBLE : View.GONE);
		// The colour is set on every bind. Skipping it when the value is -1 leaves whatever colour
		// the layout gave the label.
		if (featuredColorRes != -1) featured.setTextColor(getContext().getResources().getColor(featuredColorRes));

		// The tag drops an icon that arrives after the row was reused for another app.
		final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
		// Clears the previous app's icon right away, so a reused row shows no stale picture while
		// its own icon downloads.
		icon.setImageDrawable(null);
		icon.setTag(app.getIconUrl());
		// Each bind starts its own download; binding the same app again fetches the icon again.
		new BitmapWorkerTask(new BitmapWorkerHandler()
		{
			@Override
			public void onBitmapWorkerTaskComplete(String url, Bitmap bitmap, Exception exception)
			{
				// A failed download gives a null bitmap, which leaves the icon empty. A url that
				// differs from the current tag means the row now shows another app, so the late
				// bitmap is dropped.
				if (bitmap != null && url.equals(icon.getTag())) icon.setImageBitmap(bitmap);
			}
		}).execute(app.getIconUrl());

		return view;
	}
}
