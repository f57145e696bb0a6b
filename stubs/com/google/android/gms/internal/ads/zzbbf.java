/*
 * Stand-in for a Google Mobile Ads internal class (not rebuilt): only the members StringHelper calls.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzbbf {
    public static void zzg(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
