package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobileAppTracker ad-tracking SDK (an ad service, not rebuilt): it sends
 * nothing and only logs what would be tracked.
 */
public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";

    private final String mAdvertiserId;

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        mAdvertiserId = advertiserId;
    }

    public void trackInstall() {
        // Only logs here; the real SDK's trackInstall sends the install to its tracking servers.
        Log.d(TAG, "install of advertiser " + mAdvertiserId + " not sent (stand-in)");
    }
}
