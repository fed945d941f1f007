// Stand-in for com.google.android.gms.analytics.GoogleAnalytics, under the obfuscated name `d`
// that this code calls: a(Context) gives the one instance, c() a new tracker. Nothing is sent
// anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class d {
    private static d instance;

    private d() {
    }

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** newTracker */
    public h c() {
        return new h();
    }
}
