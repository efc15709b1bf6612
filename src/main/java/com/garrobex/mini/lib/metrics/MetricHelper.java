/*
 * Writes each tracked event or page view as one info line under tag "Metrics". Each line carries
 * the device id, OS, model, screen size, language and app version read from MetricsUtil, which
 * MetricsCloudApplication readies at start.
 */
package com.garrobex.mini.lib.metrics;

import android.util.Log;

import com.garrobex.metrics.MetricsUtil;

/**
 * Records the app's events and page views, with the device data of MetricsUtil. There is no
 * analytics service here: each record goes to the log.
 */
public class MetricHelper {
    static final String TAG = "Metrics";

    public static void trackEvent(String event) {
        record("event", event);
    }

    public static void trackEvent(String event, String value) {
        record("event", event + "=" + value);
    }

    public static void trackPageView(String page) {
        record("page", page);
    }

    /**
     * Line shape: kind, the subject in brackets, then key=value device fields, for example "page
     * [Home] device=... os=...".
     */
    static void record(String kind, String what) {
        Log.i(TAG, kind + " [" + what + "] device=" + MetricsUtil.getDeviceId()
                + " os=" + MetricsUtil.getOSVersion() + " model=" + MetricsUtil.getDeviceName()
                + " screen=" + MetricsUtil.getDisplayWidth() + "x" + MetricsUtil.getDisplayHeight()
                + " lang=" + MetricsUtil.getLanguage() + " app=" + MetricsUtil.getApplicationVersion());
    }
}
