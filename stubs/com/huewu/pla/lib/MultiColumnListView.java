package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for the PinterestLikeAdapterView library (not served): a list that lays its adapter's
 * views out in columns, two unless the layout gives android:numColumns. Each view sits under the
 * one before it in its column, so views of different heights don't overlap.
 */
public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
            setNumColumns(2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stack();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        stack();
    }

    /** Moves each view up or down to just under the one before it in its column. */
    private void stack() {
        int columns = Math.max(1, getNumColumns());
        for (int i = columns; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.offsetTopAndBottom(getChildAt(i - columns).getBottom() + getVerticalSpacing() - child.getTop());
        }
    }
}
