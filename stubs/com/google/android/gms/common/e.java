// Stand-in for com.google.android.gms.common.GoogleApiAvailability, under the obfuscated name `e`
// that this code calls: e.a() gives the instance, a(Context) the Play services status. The
// stand-in analytics needs no Play services, so the status is always SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class e {
    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
