// Stand-in for com.google.android.gms.common.GoogleApiAvailability: getInstance() gives the
// instance, isGooglePlayServicesAvailable(Context) the Play services status. The stand-in
// analytics needs no Play services, so the status is always SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
