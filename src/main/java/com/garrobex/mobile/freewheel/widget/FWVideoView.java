/*
 * A VideoView that can hold an ad context given through setFWContext. Its two constructors serve
 * creation from code and inflation from a layout.
 */
package com.garrobex.mobile.freewheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * The main video's view, registered as the video display of the ad context that plays its ads.
 */
public class FWVideoView extends VideoView {

	private IAdContext fwContext;

	public FWVideoView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from XML.
	 */
	public FWVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the given context in place of any earlier one; null is accepted.
	 */
	public void setFWContext(IAdContext context) {
		fwContext = context;
	}
}
