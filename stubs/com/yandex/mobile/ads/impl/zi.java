/*
 * Stand-in for the Yandex Mobile Ads SDK's internal logger (not rebuilt): it logs.
 */
package com.yandex.mobile.ads.impl;

import android.util.Log;

public final class zi {
    private zi() {
    }

    public static void c(String tag, String message) {
        Log.d(tag, message);
    }
}
