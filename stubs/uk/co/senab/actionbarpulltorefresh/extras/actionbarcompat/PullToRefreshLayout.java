package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Stand-in for ActionBar-PullToRefresh's layout (not served). The pull gesture and its indicator
 * are support-v4's SwipeRefreshLayout's; a pull may start only when the view delegate says the
 * content child is ready, and a pull released far enough calls the listener with that child.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {
    private float mDownX;
    private float mDownY;
    private View mPulled;
    private uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener, final Class<?> viewClass,
            final ViewDelegate delegate) {
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                mPulled = child;
                if (delegate != null && viewClass != null && viewClass.isInstance(child)) {
                    return !delegate.isReadyForPull(child, mDownX - child.getLeft(), mDownY - child.getTop());
                }
                return child.canScrollVertically(-1);
            }
        });
        mListener = listener;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A pull released past the trigger distance starts refreshing; the listener hears of it at once,
     * not after the indicator's animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && mListener != null) {
            mListener.onRefreshStarted(mPulled);
        }
        return handled;
    }
}
