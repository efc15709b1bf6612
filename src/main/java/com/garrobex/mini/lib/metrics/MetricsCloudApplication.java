/*
 * Application base that readies MetricsUtil after the push setup in the parent's onCreate.
 * Activities call start when shown and stop when hidden; each call logs through
 * MetricHelper.record.
 */
package com.garrobex.mini.lib.metrics;

import android.app.Activity;
import android.os.SystemClock;

import com.garrobex.gcm.CloudApplication;
import com.garrobex.metrics.MetricsUtil;

/**
 * The push-registering application with metrics: it readies MetricsUtil at start, and each
 * visible activity opens and closes a metrics session.
 */
public class MetricsCloudApplication extends CloudApplication {
    /**
     * One value shared by all activities, so stop reports the time since the most recent start of
     * any activity.
     */
    private static long sSessionStart;

    @Override
    public void onCreate() {
        super.onCreate();
        MetricsUtil.init(this);
    }

    public static void start(Activity activity) {
        // elapsedRealtime keeps counting through sleep and clock changes, so the difference is a
        // true duration.
        sSessionStart = SystemClock.elapsedRealtime();
        MetricHelper.record("session start", activity.getClass().getSimpleName());
    }

    public static void stop(Activity activity) {
        MetricHelper.record("session end", activity.getClass().getSimpleName() + " after "
                + (SystemClock.elapsedRealtime() - sSessionStart) + " ms");
    }
}
