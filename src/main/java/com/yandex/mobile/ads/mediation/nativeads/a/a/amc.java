/*
 * Provides a FrameLayout whose onMeasure lets amd rewrite the incoming measure specs from the
 * ratio given at construction. It then measures itself and its children with the specs amd
 * returns.
 */
package com.yandex.mobile.ads.mediation.nativeads.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

@SuppressLint("ViewConstructor")
public final class amc extends FrameLayout {

    @NonNull
    private final amd measurer;

    public amc(@NonNull final Context context,
               final float ratio) {
        super(context);
        measurer = new amd(ratio);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec,
                                final int heightMeasureSpec) {
        final amd.ama size = measurer.a(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size.a, size.b);
    }
}
