/*
 * Stand-in for a Google Mobile Ads internal class (not rebuilt): only the members StringHelper calls.
 */
package com.google.android.gms.internal.ads;

public class zzbkh {
    public static zzbkh zzC(zzbkh helper) {
        return helper;
    }

    public zzbbl zzc() {
        return new zzbbl();
    }
}
