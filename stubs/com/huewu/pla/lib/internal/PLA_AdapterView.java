package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Stand-in for the PinterestLikeAdapterView library (not served): the base of the multi-column
 * list. Adapter handling, positions and child views are the framework GridView's.
 */
public class PLA_AdapterView<T extends Adapter> extends GridView {

    /**
     * The library's PLA_AdapterView is abstract and built on ViewGroup; here it is a concrete
     * GridView.
     */
    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
