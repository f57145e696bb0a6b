/*
 * When one side has an EXACTLY spec and the other is AT_MOST or UNSPECIFIED, a() derives the free
 * side from the fixed size through the ratio object. It caps that size by any AT_MOST limit and
 * makes it EXACTLY. Any other pair of modes passes through unchanged, and results are written into
 * one reused ama instance.
 */
package com.yandex.mobile.ads.mediation.nativeads.a.a;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Turns incoming measure specs into specs where one side follows from the other through the ratio.
 */
public final class amd {

    /**
     * a() returns this same object on every call, so callers must read its values before the next
     * measure pass.
     */
    @NonNull
    private final ama specs = new ama();
    @NonNull
    private final com.yandex.mobile.ads.mediation.nativeads.a.a.ama ratio;

    public amd(final float ratio) {
        this.ratio = new com.yandex.mobile.ads.mediation.nativeads.a.a.ama(ratio);
    }

    /**
     * From exactSpec only AT_MOST and UNSPECIFIED arrive here, and UNSPECIFIED falls to the final
     * return. If the derived size is 250, AT_MOST 200 gives 200, while UNSPECIFIED keeps 250.
     */
    private static int clampSize(final int originalSize, final int specSize, final int specMode) {
        switch (specMode) {
            case View.MeasureSpec.EXACTLY: {
                return originalSize;
            }
            case View.MeasureSpec.AT_MOST: {
                return Math.min(specSize, originalSize);
            }
        }
        return originalSize;
    }

    @NonNull
    public final ama a(final int widthMeasureSpec,
                       final int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        final int finalWidthSpec;
        final int finalHeightSpec;
        if (widthMode == View.MeasureSpec.EXACTLY && isFlexible(heightMode)) {
            finalWidthSpec = widthMeasureSpec;
            finalHeightSpec = exactSpec(ratio.b(widthSize), heightSize, heightMode);
        } else if (heightMode == View.MeasureSpec.EXACTLY && isFlexible(widthMode)) {
            finalWidthSpec = exactSpec(ratio.a(heightSize), widthSize, widthMode);
            finalHeightSpec = heightMeasureSpec;
        } else {
            finalWidthSpec = widthMeasureSpec;
            finalHeightSpec = heightMeasureSpec;
        }

        specs.a = finalWidthSpec;
        specs.b = finalHeightSpec;

        return specs;
    }

    private static int exactSpec(final int originalSize, final int specSize, final int specMode) {
        return View.MeasureSpec.makeMeasureSpec(clampSize(originalSize, specSize, specMode),
                View.MeasureSpec.EXACTLY);
    }

    /**
     * Checks if a measure specification mode is MeasureSpec.AT_MOST or MeasureSpec.UNSPECIFIED
     */
    private static boolean isFlexible(final int specMode) {
        return specMode == View.MeasureSpec.AT_MOST || specMode == View.MeasureSpec.UNSPECIFIED;
    }

    public static final class ama {
        public int a;
        public int b;
    }
}
