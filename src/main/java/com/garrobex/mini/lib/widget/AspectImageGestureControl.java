/*
 * ImageView that computes its own image matrix for a zoom and pan held in fields. The fit scale
 * keeps the whole image visible, and the zoom multiplies it within 1 to MAX_ZOOM. The pan is an
 * offset from the centred position, kept within the image overflow at the current scale. A pinch
 * changes the zoom and a drag changes the pan. fitImage then clamps the pan and rebuilds the
 * matrix. A new drawable resets both, and a size change refits. canScrollHorizontally reads the
 * last horizontal limit so a parent pager only pages once the image is at an edge.
 */
package com.garrobex.mini.lib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView, used from XML, that fits its image in the view keeping the image's aspect. Pinching
 * zooms it (up to MAX_ZOOM times the fitted size) and dragging pans a zoomed image; a tap is a
 * click.
 */
public class AspectImageGestureControl extends ImageView {
    /**
     * Relative to the fitted size: 4 means four times the scale that shows the whole image.
     */
    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * 1 is the fitted size; the scale listener keeps it between 1 and MAX_ZOOM.
     */
    private float mZoom = 1f;
    private float mPanX;
    private float mPanY;
    /**
     * Horizontal overflow on each side from the last fitImage, read by canScrollHorizontally.
     */
    private float mMaxPanX;

    public AspectImageGestureControl(Context context, AttributeSet attrs) {

        super(context, attrs);
        // MATRIX makes the view draw with the matrix that fitImage sets, instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped each step: zoom 3 times factor 1.5 gives 4.5, kept at 4.
                mZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                fitImage();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so subtracting moves
                // the image with the finger.
                mPanX -= distanceX;
                mPanY -= distanceY;
                fitImage();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap goes out as an ordinary click, so an OnClickListener set on the view still
                // fires.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted and centred.
        mZoom = 1f;
        mPanX = 0;
        mPanY = 0;
        // The ImageView constructor may set an XML drawable before the detectors exist; fitImage
        // returns at once in that case.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so a new size needs a new matrix.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Pans are skipped while a pinch is running, so two-finger movement only zooms.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Every touch is taken, including ones neither detector used.
        return true;
    }

    /**
     * A zoomed image takes horizontal drags while it has more to show in that direction, so a pager
     * around it only pages at the image's edges.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Dragging right-to-left (direction > 0) is taken while the pan can still go below
        // -mMaxPanX; an unzoomed fitted image has limit 0, so both directions give false.
        return direction > 0 ? mPanX > -mMaxPanX : mPanX < mMaxPanX;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Needs a drawable with a known size and a laid-out view; until then the matrix is left as
        // is.
        if (mGestureDetector == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // View 1000 by 500, image 2000 by 2000, zoom 2: min(0.5, 0.25) is 0.25, doubled to 0.5,
        // drawn 1000 by 1000.
        float scale = Math.min(getWidth() / dw, getHeight() / dh) * mZoom;
        // Half the overflow on each side; in that example the horizontal limit is 0 and the
        // vertical one is (1000 - 500) / 2 = 250.
        mMaxPanX = Math.max(0, (dw * scale - getWidth()) / 2);
        float maxPanY = Math.max(0, (dh * scale - getHeight()) / 2);
        // Clamping here keeps the image edges from moving inside the view, even after a zoom-out
        // shrinks the limits.
        mPanX = Math.max(-mMaxPanX, Math.min(mMaxPanX, mPanX));
        mPanY = Math.max(-maxPanY, Math.min(maxPanY, mPanY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image, then adds the pan.
        matrix.postTranslate((getWidth() - dw * scale) / 2 + mPanX, (getHeight() - dh * scale) / 2 + mPanY);
        setImageMatrix(matrix);
    }
}
