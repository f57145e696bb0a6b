/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private static boolean userConsent;

    private MobileAds() {
    }

    /**
     * Calls back on the next main-looper turn without any setup; the real SDK initializes first.
     */
    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationCompleted();
            }
        });
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void enableLogging(boolean enabled) {
    }

    /** Fails a load the way the SDK does without a connection, through the main looper. */
    public static void failLoad(final AdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NETWORK_ERROR, "No connection"));
            }
        });
    }

    /** The failure callback every ad listener has. */
    public interface AdLoadListener {
        void onAdFailedToLoad(AdRequestError error);
    }
}
