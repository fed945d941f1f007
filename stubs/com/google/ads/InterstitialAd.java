// Stand-in for com.google.ads.InterstitialAd (legacy AdMob SDK): it never receives an ad; every
// load ends in a "no fill" answer, so there is never anything to show.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener adListener;

    /**
     * Ignores both arguments, where the SDK keeps the unit id to request ads for it.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Answers on the main thread, as the SDK does. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    /** No ad is ever received, so there is nothing to show. */
    public void show() {
    }
}
