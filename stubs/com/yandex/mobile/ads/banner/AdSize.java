/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.banner;

public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();

    private AdSize() {
    }
}
