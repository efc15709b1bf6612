/*
 * Renders a laid-out view into a new ARGB bitmap on a Canvas. captureView wraps that bitmap in an
 * ImageView for the card flip; captureCard returns it alone. Both give null when the view is
 * missing or not yet measured.
 */
package com.garrobex.mini.lib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws a view into a bitmap: as an ImageView clone for the card flip, or as the image of a card
 * sent to Kik.
 */
public class ViewCaptureHelper {

	/**
	 * @return an ImageView showing the view as it is drawn now, or null when the view has no size
	 */
	public static ImageView captureView(Activity activity, View view) {
		Bitmap bitmap = captureCard(activity, view);
		if (bitmap == null) {
			return null;
		}
		ImageView image = new ImageView(activity);
		image.setImageBitmap(bitmap);
		return image;
	}

	/**
	 * @return a bitmap of the view as it is drawn now, or null when the view has no size
	 */
	public static Bitmap captureCard(Activity activity, View view) {
		// Bitmap.createBitmap throws on a zero width or height, so a view not yet laid out gives
		// null instead.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		// Four bytes per pixel: a 1080 by 600 view needs about 2.6 MB.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view's current state only; later changes do not reach the bitmap.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
