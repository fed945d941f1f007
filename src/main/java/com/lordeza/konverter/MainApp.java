/*
 * Application object that keeps the upgraded flag in the private "info" preferences, starts mobile
 * ads for users who have not upgraded, and wraps Google Analytics screen and event hits. onCreate
 * loads the flag and sets the static GoogleAnalytics instance before getTracker can use it.
 * setUpgraded logs a change of the flag, persists it and then retries ad start-up.
 */
package com.lordeza.konverter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;

// Application class
public class MainApp extends Konverter
{
    public boolean      trialActive = false;
    public boolean      firstLaunch = false;
    public boolean      ratingShown = false;
    public boolean      dataLoaded  = false;

    // Preferences
    public boolean      upgraded    = false;
    private boolean     adsInitialized = false;
    private void        savePreference(String key, boolean value)
    {
        // apply() commits the change in the background without blocking the caller.
        SharedPreferences prefs = getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final void   initAds()
    {
        // adsInitialized makes this run at most once per process, and an upgraded user never
        // starts ads; if the flag later turns false, the next call starts them.
        if (!upgraded && !adsInitialized)
        {
            adsInitialized = true;
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        }
    }

    // Analytics
    private static GoogleAnalytics analytics;
    private static Tracker         tracker;
    public final void   setScreenName(String name)
    {
        Tracker tracker = getTracker();
        if (tracker != null)
        {
            // A value set on the tracker stays for later hits, so events sent afterwards also
            // carry this screen name.
            tracker.set("&cd", name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    public final void   sendEvent(String category, String action)
    {
        Tracker tracker = getTracker();
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
    public final void   sendLabeledEvent(String category, String action, String label)
    {
        Tracker tracker = getTracker();
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    // Upgraded preference setter
    final void          setUpgraded(boolean u)
    {
        // State was changed
        if (u != upgraded)
            sendLabeledEvent("billing", "isUpgraded", u ? "Pro" : "Free");

        // Save
        upgraded = u;
        savePreference("isUpgraded", upgraded);
        initAds();
    }

    // Get tracker
    public final synchronized Tracker getTracker()
    {
        // The tracker is created lazily and only when Play services report SUCCESS; otherwise null
        // is returned, each caller skips its hit, and the check repeats on the next call.
        // synchronized keeps two threads from creating two trackers.
        if (tracker == null)
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
                tracker = analytics.newTracker();

        return tracker;
    }

    // Application creation from main app thread
    @Override
    public void        onCreate()
    {
        super.onCreate();

        // Load flags
        SharedPreferences prefs = getSharedPreferences("info", Context.MODE_PRIVATE);
        // The stored value wins; the field's initial false is the default on first launch.
        upgraded          = prefs.getBoolean("isUpgraded", upgraded);

        // Initialize analytics
        analytics = GoogleAnalytics.getInstance(this);

        // Initialize advertisements
        initAds();
    }
}
