/*
 * Scrolls its content to the right on its own, one pixel per tick, while the view is attached to a
 * window. Attaching makes a Handler and posts the self-reposting tick after mDelay ms. Each tick
 * either smooth-scrolls one pixel further or, at the right end, stops ticking and schedules a 5
 * second pause. After the pause the view fades out, jumps back to the left edge as it fades in,
 * and starts ticking again. A null scrollingHandler is the shared sign that ticking is stopped,
 * and detaching always clears it.
 */
package com.garrobex.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AutoHorizontalScroller extends HorizontalScrollView {
    
    private long mDelay = 100; // delay in ms when starting scrolling
    private long mPeriod  = 20; // period in ms between scrolls
    private final static String TAG = "AutoHorizontalScroller";
    private Handler scrollingHandler;
    /**
     * Each run moves one step and then reposts itself after mPeriod ms. The null check ends the
     * chain once stopAutoScrolling has run, including when moveScrollView itself stopped at the
     * end.
     */
    protected Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {   
            moveScrollView();   
            if(scrollingHandler != null){
                scrollingHandler.postDelayed(this, mPeriod);
            }
        }
    };
    
    public AutoHorizontalScroller(Context context) {
        this(context, null);
    }
    
    public AutoHorizontalScroller(Context context, long delay, long period) {
        this(context, null);
        // Setting these after the chained constructor works because they are first read when the
        // view attaches.
        mDelay  = delay;
        mPeriod = period;
    }
    
    public AutoHorizontalScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AutoHorizontalScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScrolling();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScrolling();
    }
    
    protected void startAutoScrolling() {
        // A new Handler on each start, bound to the calling thread's Looper; stopAutoScrolling
        // removes pending ticks from it.
        scrollingHandler = new Handler();
        scrollingHandler.postDelayed(autoScrollRunnable, mDelay);
    }
    
    protected void moveScrollView() {
        int scrollPos = (int)(getScrollX() + 1.0);
        final int horizontalScrollRange = this.computeHorizontalScrollRange();
        // Example: a range of 1200 with width 400 gives 800, so the tick at scrollX 799 targets
        // 800 and ends the pass. A zero range, as before layout, never counts as the end.
        final int maxHorizontalScroll = horizontalScrollRange - this.getWidth();
        Log.v(TAG, "scrollPos: " + scrollPos + "  width: " + this.getWidth() + " HorizontalScrollRange: " + horizontalScrollRange);
        if((horizontalScrollRange > 0) && (scrollPos >= maxHorizontalScroll)) { // end of scroll view
            stopAutoScrolling();
            pauseBeforeRestarting();
        } else {
            smoothScrollTo(scrollPos, 0);
        }      
    }
    
    protected void pauseBeforeRestarting() {
        final Handler delayHandler = new Handler();
        Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                // Only while attached and not already restarted by a new attach.
                if (getWindowToken() != null && scrollingHandler == null) {
                    animateToScrollStart();
                }
            }    
        };
        // Detaching does not cancel this pause handler, so the runnable checks attachment itself.
        delayHandler.postDelayed(delayRunnable, 5000);
    }
    
    // Fades out, jumps back to the start while fading in, then resumes scrolling
    protected void animateToScrollStart() {
        final AutoHorizontalScroller scroller = this;
        ViewPropertyAnimator
        .animate(this)
        .setDuration(1000)
        .alpha(0)
        .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewPropertyAnimator
                .animate(scroller)
                .setDuration(1000)
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {     
                        // The jump happens as the fade-in starts, while alpha is still 0, so it is
                        // not seen.
                        scrollTo(0, 0);
                        // Not again if detached meanwhile or already restarted by a new attach.
                        if (getWindowToken() != null && scrollingHandler == null) {
                            startAutoScrolling();
                        }
                    }
                });   
            }
        });
    }
    
    public void stopAutoScrolling(){
        if (scrollingHandler != null) {
            scrollingHandler.removeCallbacks(autoScrollRunnable);
        }
        scrollingHandler = null;
    }
}
