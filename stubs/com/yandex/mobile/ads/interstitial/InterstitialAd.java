/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class InterstitialAd {
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the request and always fails; the real ad loads over the network.
     */
    public void loadAd(AdRequest request) {
        MobileAds.failLoad(listener);
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
