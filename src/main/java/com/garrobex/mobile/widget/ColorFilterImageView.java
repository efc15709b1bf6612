/*
 * Draws its image tinted by one mask color, scaling each pixel's red, green and blue by the
 * matching channel of the mask. The color comes from the filterColor attribute when set, otherwise
 * white, and layout previews in edit mode start from opaque red instead. The filter is set on the
 * current drawable on every draw.
 */
package com.garrobex.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrobex.mobile.uicore.R;

public class ColorFilterImageView  extends ImageView {
    
    /**
     * White is the neutral mask: each channel is scaled by 255/255 and so kept.
     */
    private int mMaskColor = Color.WHITE;
    
    public ColorFilterImageView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        if (isInEditMode()) {
            mMaskColor = Color.parseColor("#FFFF0000");
        }
        
        if(attrs != null){
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorFilterImageView, defStyle, 0);
            
            // filterColor is read only when set, so the default above is kept otherwise.
            if (a.hasValue(R.styleable.ColorFilterImageView_filterColor)){
                mMaskColor = a.getColor(R.styleable.ColorFilterImageView_filterColor, mMaskColor);
            }
            
            // Returns the TypedArray for reuse; it must not be read after this.
            a.recycle();
        }
        
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable src  =  getDrawable();
        int r, g, b;
        int maskColor = mMaskColor;
        
        r = Color.red(maskColor);
        g = Color.green(maskColor);
        b = Color.blue(maskColor);
        
        float[] colorMatrix_Grayscale = {
                0,    0,    0,    0,    r,
                0,    0,    0,    0,    g,
                0,    0,    0,    0,    b,
                0,    0,   0,    1f,  0
        };
        
        if (src != null) {
            // LightingColorFilter scales each channel by mask/255 and then adds the second color,
            // whose RGB parts are zero, so nothing is added. Example: mask 0xFF808080 roughly
            // halves every channel.
            src.setColorFilter(new LightingColorFilter(maskColor, 0xff000000)); 
            setImageDrawable(src);
        }
        super.onDraw(canvas);
    }
    
}
