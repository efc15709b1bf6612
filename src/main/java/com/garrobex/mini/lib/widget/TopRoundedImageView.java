/*
 * ImageView subclass whose three constructors only pass their arguments to ImageView, so it
 * behaves and draws exactly like an ImageView.
 */
package com.garrobex.mini.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopRoundedImageView extends ImageView {

    public TopRoundedImageView(Context context) {

        super(context);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }
}
