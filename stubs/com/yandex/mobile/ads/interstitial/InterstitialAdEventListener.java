/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.MobileAds;

public interface InterstitialAdEventListener extends MobileAds.AdLoadListener {
    void onAdLoaded();

    void onAdShown();

    void onAdDismissed();

    void onLeftApplication();

    void onReturnedToApplication();
}
