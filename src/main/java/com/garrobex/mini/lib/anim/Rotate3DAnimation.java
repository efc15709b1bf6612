/*
 * Animation that turns the view about a vertical axis and lifts it toward the top while the turn
 * runs. Each frame interpolates an angle, turns a Camera by it to fill the frame's matrix, and
 * shifts the view so the turn pivots on the given centre. The vertical shift shrinks linearly to
 * zero over the run.
 */
package com.garrobex.mini.lib.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), from fromDegrees to toDegrees.
 * The view, whose top is topMargin in its parent, stands statusBarHeight from the parent's top at
 * fromDegrees and in its own place at toDegrees, so a flip run backwards lifts the card to the top.
 */
public class Rotate3DAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final int mTopMargin;
    private final int mStatusBarHeight;
    /**
     * Made in initialize, so applyTransformation needs initialize to have run first.
     */
    private Camera mCamera;

    public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            int topMargin, int statusBarHeight) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mTopMargin = topMargin;
        mStatusBarHeight = statusBarHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the two angles; from 0 to 90 at interpolatedTime 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save/restore keeps the Camera's own state unchanged, so rotations don't pile up from
        // frame to frame.
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The pre and post translations move the pivot to (centerX, centerY); without them the
        // view would turn about its left edge.
        matrix.preTranslate(-mCenterX, -mCenterY);
        // Extra lift example: statusBarHeight 50, topMargin 200 gives -150 at time 0 (top moves to
        // 50) and 0 at time 1.
        matrix.postTranslate(mCenterX, mCenterY + (mStatusBarHeight - mTopMargin) * (1 - interpolatedTime));
    }
}
