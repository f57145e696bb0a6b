/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class BannerAdView extends FrameLayout {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setBlockId(String blockId) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the request, size and block id and always fails; the real view fetches a banner.
     */
    public void loadAd(AdRequest request) {
        MobileAds.failLoad(listener);
    }

    public void destroy() {
        listener = null;
    }
}
