package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for the PinterestLikeAdapterView library (not served): a list that lays its adapter's
 * views out in columns, two unless the layout gives android:numColumns.
 */
public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
            setNumColumns(2);
        }
    }
}
