/*
 * Converts between width and height with a fixed width/height ratio, rounding to whole pixels.
 * Example with a ratio of 1.5: a(100) gives 150 and b(150) gives 100.
 */
package com.yandex.mobile.ads.mediation.nativeads.a.a;

/**
 * A width/height ratio: a gives the width for a height, b the height for a width.
 */
public final class ama {

    private final float ratio;

    public ama(final float ratio) {
        this.ratio = ratio;
    }

    public final int a(final int height) {
        return Math.round(height * ratio);
    }

    public final int b(final int width) {
        return Math.round(width / ratio);
    }
}
