/*
 * Callback receiving a bitmap load's URL, result bitmap and any exception.
 */
package com.garrobex.mobile.core.uitasks;

import android.graphics.Bitmap;

public interface BitmapWorkerHandler {
	public void onBitmapWorkerTaskComplete(String url, Bitmap bitmap, Exception exception);
}
