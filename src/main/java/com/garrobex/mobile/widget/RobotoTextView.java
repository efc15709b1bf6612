/*
 * Sets a Roboto typeface from the app's assets when the text view is built, chosen by an integer
 * robotoType attribute read from the app's own package namespace.
 */
package com.garrobex.mobile.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView
{
    public RobotoTextView(Context context)
    {
        super(context);
        this.setRobotoFont(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setRobotoFont(context, attrs);
    }

    public void setRobotoFont(Context context, AttributeSet attrs)
    {
        int robotoNumStyle = 0;

        if (attrs != null)
        {
            final String schemas = "http://schemas.android.com/apk/res/";

            String packageName = context.getApplicationContext().getPackageName();
            // A missing attribute gives 0, which selects the medium weight.
            robotoNumStyle = attrs.getAttributeIntValue(schemas + packageName, "robotoType", 0);
        }

        Typeface roboto;
      
        // 1 selects Regular; 0 and any other value fall back to Medium.
        switch(robotoNumStyle)
        {
            case 0:
                // Each call loads the font file from assets again; nothing here caches it.
                roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                break;
            case 1:
                roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                break;
          
            default:
                roboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
                break;
        }

        this.setTypeface(roboto);
    }
}
