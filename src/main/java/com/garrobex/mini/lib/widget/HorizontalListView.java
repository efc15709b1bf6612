/*
 * Subclass of the deprecated framework Gallery with only the XML constructor; the SuppressWarnings
 * silences that deprecation for the gallery's thumbnail strip.
 */
package com.garrobex.mini.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal strip of an adapter's views, used from XML as the gallery's thumbnails. The framework
 * Gallery lays the views out in a row, scrolls and flings them, reports item taps and centres the
 * selected one.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
