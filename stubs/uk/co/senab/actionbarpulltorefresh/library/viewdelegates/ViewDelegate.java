package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): says whether a pullable view may start a pull
 * at the touch point (x, y, in the view's coordinates).
 */
public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
