/*
 * Stand-in for a Google Mobile Ads internal class (not rebuilt): only the members StringHelper calls.
 */
package com.google.android.gms.internal.ads;

public final class zzeyc {
    public static void zzb(Object value) {
        if (value == null)
            throw new NullPointerException();
    }
}
