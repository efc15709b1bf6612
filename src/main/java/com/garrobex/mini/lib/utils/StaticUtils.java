package com.garrobex.mini.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.garrobex.mini.lib.R;

import java.util.Hashtable;

/**
 * Class to store some static and expensive objects that are needed often but
 * don't need to be re-created too often
 * 
 */
public final class StaticUtils {
	private final static String TAG = "StaticUtils";

	/**
	 * Set only by init. The bitmap getters throw NullPointerException if they decode before init.
	 * getTypeface catches that, logs it and returns null.
	 */
	private static Context mContext = null;
	private static Bitmap avatarMask = null;
	private static Bitmap leftRound = null;
	private static Bitmap rightRound = null;
	private static Paint mPaint = null;
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Initializes the holder with context otherwise we won't be able to get
	 * the Bitmap resources
	 * 
	 * @param pContext
	 *            - Android Context
	 */
	public static void init(Context pContext) {
		mContext = pContext;

		// The mask is decoded eagerly here. The left and right images are decoded on first use.
		avatarMask = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_circle_mask_avatar);
	}

	/**
	 * Stores the mask bitmap for avatars that hide portions not circular
	 * 
	 * @return - Mask Image Bitmap
	 */
	public static Bitmap getMaskImage() {
		if (avatarMask == null) {
			avatarMask = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_circle_mask_avatar);
		}
		return avatarMask;
	}

	/**
	 * Stores an antialiased paint object
	 * 
	 * @return - Android Paint antialiased
	 */
	public static Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		return mPaint;
	}

	/**
	 * Gets the left round image
	 * 
	 * @return - Left Round Bitmap
	 */
	public static Bitmap getLeftRoundImage() {
		if (leftRound == null) {
			leftRound = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.left_round);
		}
		return leftRound;
	}

	/**
	 * Gets the right round image
	 * 
	 * @return - Right Round Bitmap
	 */
	public static Bitmap getRightRoundImage() {
		if (rightRound == null) {
			rightRound = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.right_round);
		}
		return rightRound;
	}

	/**
	 * Get the typeface from the Asset path and stores it in the cache if
	 * necessary. If already stored, it returns existing one.
	 * 
	 * @param assetPath
	 *            Full qualified name of the font path, excluding 'asset'. So
	 *            'fonts/xxx.ttf', NOT 'asset/xxx.ttf'
	 * 
	 * @return - The Typeface at that font path
	 */
	public static Typeface getTypeface(String assetPath) {
		// Locking the table makes check-then-create yield one Typeface per path across threads.
		// Failures are not cached, so a bad path is retried and logged on every call.
		if (cache == null) {
			cache = new Hashtable<String, Typeface>();
		}
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(
							mContext.getAssets(), assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + assetPath
							+ "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}

	/**
	 * Clean up the static set of expensive bitmaps to reclaim memory
	 */
	public static void cleanUp() {
		// A recycled mask must no longer be drawn by any view. Nulling it makes getMaskImage
		// decode a fresh copy. leftRound, rightRound and mContext are kept.
		if (avatarMask != null) {
			avatarMask.recycle();
			avatarMask = null;
		}

		mPaint = null;

		if (cache != null) {
			cache.clear();
			// getTypeface makes a new table on its next call.
			cache = null;
		}
	}
}
