/*
 * Shows a dialog with an icon grid of the installed activities that can handle either a plain-text
 * share or a feedback e-mail, and reports the one picked through an IChooser callback. A single
 * lazily created instance is reused. showDialog stores the context, callback and type, loadApps
 * fills items through the PackageManager, and ImageAdapter and the click listener both read that
 * same list by grid position. A pick sends an Intent holding the package, activity and label,
 * while the close button or a cancel sends null, and closeDialog releases the stored references.
 */
package com.garrobex.mini.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mini.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomIntentChooser {

    /**
     * The one shared instance; the fields below hold state for the current showing and are
     * replaced by each showDialog call.
     */
    private static CustomIntentChooser mCustomIntentChooser;
    private Dialog dialog;
    /**
     * Grid position equals the index in this list, for both the adapter and the click listener.
     */
    private List<ActivityItem> items = new ArrayList<ActivityItem>();
    private PackageManager packageManager;
    private IChooser mIChooser;
    private Context mContext;
    /**
     * INTENT_EMAIL selects the feedback mailto intent in getIntent; any other value, INTENT_SEND
     * included, selects the plain-text send.
     */
    private int INTENT_TYPE;

    public static final int INTENT_SEND = 0;
    public static final int INTENT_EMAIL = 1;

    private CustomIntentChooser() {

    }

    /**
     * Instance of this class is only created for one time for whole application life.
     * 
     * @return Instance of CustomIntentChooser
     */
    public static CustomIntentChooser getInstance() {
        // Created on first request and reused afterwards.
        if (mCustomIntentChooser == null) {
            mCustomIntentChooser = new CustomIntentChooser();
        }
        return mCustomIntentChooser;
    }

    /**
     * Method to create and show dialog with GridView of all activities that can handle specific
     * Intent
     * 
     * @param pContext
     * @param pIChooser
     * @param type
     */
    public void showDialog(Context pContext, IChooser pIChooser, int type) {

        // Each call overwrites the context, callback and type from the previous call. The instance
        // keeps this Context until closeDialog or the next call.
        mContext = pContext;
        mIChooser = pIChooser;
        INTENT_TYPE = type;
        // loadApps reads this field, so it has to be set before the call below.
        packageManager = mContext.getPackageManager();
        dialog = new Dialog(mContext);
        // Fills items before the adapter is attached; it also clears whatever the previous showing
        // left in the list.
        loadApps(pContext);
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_customchooser, null);

        TextView title = (TextView) layout.findViewById(R.id.sharetitle);
        title.setText(INTENT_TYPE == INTENT_EMAIL ? "Send Feedback via" : "Share Card via");

        GridView gridview = (GridView) layout.findViewById(R.id.gridview);

        int size = items.size();
        // With fewer than three apps, the column count equals the app count, so two apps fill one
        // row in two columns; with three or more, the layout's own column setting applies.
        if (size < 3) {
            gridview.setNumColumns(size);
        }
        gridview.setAdapter(new ImageAdapter(mContext));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The result carries only the package, activity and label of the pick, under the
                // keys pkgName, targetName and appName; the caller builds the launch intent
                // itself.
                Intent data = new Intent();
                data.putExtra("pkgName", items.get(position).pkgName);
                data.putExtra("targetName", items.get(position).activityName);
                data.putExtra("appName", items.get(position).title);

                if (mIChooser != null) {
                    mIChooser.resultCall(data);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        ImageView close = (ImageView) layout.findViewById(R.id.close);
        // The close button reports null to the callback, the same as a cancel.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIChooser != null) {
                    mIChooser.resultCall(null);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // requestWindowFeature has to run before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();

        dialog.getWindow().setAttributes(WMLP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();

        // A cancel by the back key or a touch outside reports null. Dismissing after a pick or
        // after the close button does not count as a cancel, so those paths do not reach this
        // listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mIChooser != null) {
                    mIChooser.resultCall(null);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Method to close Dialog with all activities that can handle specific intent
     */
    public void closeDialog() {
        // Does nothing when no dialog is held. Clearing items empties the list the grid adapter
        // reads.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            // The activity that showed the dialog is let go with it, with its package manager and
            // the icons loaded through it.
            mContext = null;
            mIChooser = null;
            packageManager = null;
            items.clear();
        }
    }

    /**
     * One grid entry: the activity's label, its icon, its package name and its activity class
     * name.
     */
    class ActivityItem {
        String title;
        Drawable icon;
        String pkgName;
        String activityName;

        public ActivityItem(String ptitle, String pkg, String target, Drawable picon) {
            title = ptitle;
            icon = picon;
            pkgName = pkg;
            activityName = target;
        }
    }

    /**
     * Method to get all activities that can handle specific intent
     * 
     * @param context
     */
    private void loadApps(Context context) {

        // Queries with flags 0, so activities without CATEGORY_DEFAULT are also listed. With no
        // matches, a toast is shown and the list stays empty, but showDialog still opens the
        // dialog.
        Intent intent = getIntent(INTENT_TYPE, context);

        if (!items.isEmpty()) {
            items.clear();
        }

        // Load all matching applications
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        if (list.size() > 0) {
            ResolveInfo resolveInfo;
            for (Iterator<ResolveInfo> i = list.iterator(); i.hasNext();) {
                resolveInfo = i.next();
                String title = resolveInfo.loadLabel(packageManager).toString();
                String activityName = resolveInfo.activityInfo.name;

                Drawable icon = resolveInfo.loadIcon(packageManager);
                String packageName = resolveInfo.activityInfo.packageName;

                items.add(new ActivityItem(title, packageName, activityName, icon));
            }
        } else {
            Toast.makeText(context, "Sorry, No apps available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to get specific intent
     * 
     * @param type
     * @param ctx
     * @return intent
     */
    public Intent getIntent(int type, Context ctx) {

        // The e-mail case uses ACTION_SENDTO with a mailto URI built from the feedback address
        // resource, which limits matches to apps handling that scheme; every other type sends
        // plain text with ACTION_SEND.
        Intent intent;
        switch (type) {
            case INTENT_EMAIL:
                String[] email = {
                    ctx.getResources().getString(R.string.feedback_email_id)
                };
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email[0], null));
                intent.putExtra(Intent.EXTRA_EMAIL, "feedback.example");
                intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                intent.putExtra(Intent.EXTRA_TEXT, "title");
                break;
            default:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "subjest");
                intent.putExtra(Intent.EXTRA_TEXT, "message");
                break;
        }

        return intent;
    }

    /**
     * Caches the two child views of a grid cell so recycled cells skip findViewById.
     */
    class ViewHolder {

        TextView title;
        ImageView icon;
    }

    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so clicks are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new cell is inflated only when no recycled view is offered; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.categoryText);

                holder.icon = (ImageView) convertView.findViewById(R.id.categoryimage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActivityItem item = items.get(position);

            if (item != null) {
                holder.title.setText(item.title);
                holder.icon.setImageDrawable(item.icon);
            }

            return convertView;
        }
    }

    /**
     * resultCall receives the three-extra Intent when an app is picked, and null when the dialog
     * is closed or cancelled.
     */
    public interface IChooser {

        void resultCall(Intent data);
    }
}
