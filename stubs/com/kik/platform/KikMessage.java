package com.kik.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for the Kik messenger's client library: a content message, kept in an intent's extras.
 */
public class KikMessage {
    public static final String EXTRA_PACKAGE = "com.kik.platform.PACKAGE";
    public static final String EXTRA_ALLOW_FORWARDING = "com.kik.platform.ALLOW_FORWARDING";
    public static final String EXTRA_IMAGE = "com.kik.platform.IMAGE";
    public static final String EXTRA_FALLBACK_URI = "com.kik.platform.FALLBACK_URI";
    public static final String EXTRA_DOWNLOAD_URI = "com.kik.platform.ANDROID_DOWNLOAD_URI";

    private final Bundle mExtras;

    public KikMessage(String packageName) {
        this(new Bundle());
        mExtras.putString(EXTRA_PACKAGE, packageName);
    }

    private KikMessage(Bundle extras) {
        mExtras = extras;
    }

    static KikMessage fromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return new KikMessage(extras != null ? extras : new Bundle());
    }

    Intent toIntent(String action) {
        return new Intent(action).putExtras(mExtras);
    }

    public void setAllowForwarding(boolean allowForwarding) {
        mExtras.putBoolean(EXTRA_ALLOW_FORWARDING, allowForwarding);
    }

    public void setTitle(String title) {
        mExtras.putString(Intent.EXTRA_TITLE, title);
    }

    public void setText(String text) {
        mExtras.putString(Intent.EXTRA_TEXT, text);
    }

    public String getText() {
        return mExtras.getString(Intent.EXTRA_TEXT);
    }

    public void setImage(Bitmap image) {
        mExtras.putParcelable(EXTRA_IMAGE, image);
    }

    public void setFallbackUri(String uri) {
        mExtras.putString(EXTRA_FALLBACK_URI, uri);
    }

    public void setAndroidDownloadUri(String uri) {
        mExtras.putString(EXTRA_DOWNLOAD_URI, uri);
    }
}
