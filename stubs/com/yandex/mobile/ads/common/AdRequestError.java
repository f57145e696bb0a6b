/*
 * Stand-in for the Yandex Mobile Ads SDK (not rebuilt): only the members the app calls. It behaves
 * like the SDK on a device without network: a load request fails with the connection-error code.
 */
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    public static final class Code {
        public static final int NETWORK_ERROR = 3;
    }

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
