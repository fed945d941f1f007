// Stand-in for com.google.android.gms.analytics.GoogleAnalytics: getInstance(Context) gives the
// one instance, newTracker() a new tracker. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The SDK's newTracker takes a tracking id or a config resource, but this one takes neither.
     */
    public Tracker newTracker() {
        return new Tracker();
    }
}
