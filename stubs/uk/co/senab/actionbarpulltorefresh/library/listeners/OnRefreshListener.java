package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): told when a pull starts a refresh.
 */
public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
