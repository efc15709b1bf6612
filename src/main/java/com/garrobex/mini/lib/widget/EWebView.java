package com.garrobex.mini.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that forces a redraw on every touch down, and on request through refresh.
 */
public class EWebView extends WebView {

    public EWebView(Context context) {

        super(context);
    }

    public EWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public EWebView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public void refresh() {

        // Report an unchanged scroll position to trigger a redraw
        this.onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(),
                this.getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Nudge the scroll position by one pixel and back to force a redraw
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int temp_ScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), temp_ScrollY);

        }

        // The event reaches WebView unchanged after the nudge, and the scroll position is already
        // restored.
        return super.onTouchEvent(ev);
    }

}
