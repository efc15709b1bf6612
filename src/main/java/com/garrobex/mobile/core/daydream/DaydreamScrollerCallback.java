/*
 * Receives the index and item of the row child a DaydreamScroller judges to be newly in view.
 */
package com.garrobex.mobile.core.daydream;

public interface DaydreamScrollerCallback
{
    void onScrollToNewView(int position, DaydreamObject daydreamObject);

}
