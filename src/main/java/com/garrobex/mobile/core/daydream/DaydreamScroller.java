/*
 * Auto-scrolling horizontal view that works out which child of its inner row is in view and
 * reports changes to a callback. It remembers the LinearLayout added to it and resets its tracking
 * whenever auto-scrolling starts. Each step advances the scroll by one pixel and, at the end of
 * the content, stops and pauses before restarting. Tracking runs only when a callback is set, and
 * it reads each row child's tag as its DaydreamObject.
 */
package com.garrobex.mobile.core.daydream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrobex.mobile.widget.AutoHorizontalScroller;

public class DaydreamScroller extends AutoHorizontalScroller
{
    private static final String TAG = "Uicore - DaydreamScroller";

    /**
     * Set only on phones by AolDaydream. While it is null, moveScrollView just scrolls and never
     * reads the row.
     */
    private DaydreamScrollerCallback mDaydreamScrollerCallback;

    /**
     * Index of the row child last reported, plus the summed widths of the children before it;
     * startAutoScrolling resets both to 0.
     */
    private int currentPosition = 0;
    private int previousWidthSum = 0;
    private LinearLayout horizontalLinearLayout;

    public DaydreamScroller(Context context)
    {
        this(context, null);
    }

    public DaydreamScroller(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DaydreamScroller(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
    }

    public void setDaydreamScrollerCallback(DaydreamScrollerCallback daydreamScrollerCallback)
    {
        this.mDaydreamScrollerCallback = daydreamScrollerCallback;
    }

    /**
     * Only this two-argument overload records the row; any LinearLayout added through it becomes
     * the row the tracking reads.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);

        if (child instanceof LinearLayout)
        {
            setHorizontalLinearLayout((LinearLayout)child);
        }
    }
    private void setHorizontalLinearLayout(LinearLayout linearLayout)
    {
        this.horizontalLinearLayout = linearLayout;
    }

    @Override
    protected void startAutoScrolling()
    {
        currentPosition = 0;
        previousWidthSum = 0;
        super.startAutoScrolling();
    }

    @Override
    protected void moveScrollView()
    {
        // Each step targets one pixel past the current horizontal offset.
        final int scrollPos = (int) (getScrollX() + 1.0);
        final int range = computeHorizontalScrollRange();
        final int width = getWidth();

        android.util.Log.v(TAG, "scrollPos: " + scrollPos + "  width: "
                + width + " HorizontalScrollRange: " + range);

        // The end is reached once the offset reaches the last full view of the content. A range of
        // 0, when nothing is laid out, never counts as the end.
        if (range > 0 && scrollPos >= (range - width))
        {
            stopAutoScrolling();
            pauseBeforeRestarting();
        }
        else
        {
            smoothScrollTo(scrollPos, 0);


            if(null != mDaydreamScrollerCallback)
            {
                final int childCount = horizontalLinearLayout.getChildCount();

                if (childCount > 0 && currentPosition < childCount)
                {
                    final double childWidthPercentage = .60;

                    View currentLayout = horizontalLinearLayout.getChildAt(currentPosition);

                    // While the offset is 2 or less, the first child is reported on every step, so
                    // the caption is filled before any threshold is crossed.
                    if (currentPosition == 0 && scrollPos <= 2)
                    {
                        // The cast relies on each row child being tagged with its DaydreamObject,
                        // as handlePhoneDaydream does.
                        mDaydreamScrollerCallback.onScrollToNewView(currentPosition, (DaydreamObject) currentLayout.getTag());
                    }
                    else
                    {
                        int childWidth = currentLayout.getWidth();

                        if (childWidth > 0)
                        {
                            // A child counts as entered once scrollPos passes previousWidthSum by
                            // 60% of the current child's width. Example with 1000-pixel children:
                            // position 0 moves to 1 at scrollPos 601, previousWidthSum becomes
                            // 1000 and position 2 follows past 1600. Dropping below
                            // previousWidthSum - 600 steps back one child and subtracts its width.
                            if (scrollPos < (previousWidthSum - (childWidth * childWidthPercentage)))
                            {

                                currentPosition--;
                                if (currentPosition < 0)
                                {
                                    currentPosition = 0;
                                }
                                currentLayout = horizontalLinearLayout.getChildAt(currentPosition);
                                mDaydreamScrollerCallback.onScrollToNewView(currentPosition, (DaydreamObject) currentLayout.getTag());

                                childWidth = currentLayout.getWidth();

                                previousWidthSum -= childWidth;
                            }

                            if (scrollPos > (previousWidthSum + (childWidth * childWidthPercentage)))
                            {
                                currentPosition++;
                                previousWidthSum += childWidth;
                                currentLayout = horizontalLinearLayout.getChildAt(currentPosition);
                                mDaydreamScrollerCallback.onScrollToNewView(currentPosition, (DaydreamObject) currentLayout.getTag());
                            }
                        }
                    }
                }
            }
        }
    }
}
