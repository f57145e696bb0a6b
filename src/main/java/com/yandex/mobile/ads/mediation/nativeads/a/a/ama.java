package com.yandex.mobile.ads.mediation.nativeads.a.a;

/**
 * A width/height ratio: a gives the width for a height, b the height for a width.
 */
public final class ama {

    private final float a;

    public ama(final float ratio) {
        a = ratio;
    }

    public final int a(final int height) {
        return Math.round(height * a);
    }

    public final int b(final int width) {
        return Math.round(width / a);
    }
}
