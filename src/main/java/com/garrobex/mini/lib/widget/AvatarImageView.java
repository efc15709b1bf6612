/*
 * ImageView subclass with only the XML constructor, used for card avatars and source favicons.
 */
package com.garrobex.mini.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of a card's avatars and source favicons, used from XML.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
