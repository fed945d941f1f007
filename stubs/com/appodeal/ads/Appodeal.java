// Stand-in for com.appodeal.ads.Appodeal (Appodeal ads SDK): it reaches no ad network; the banner
// view is a plain empty View that shows nothing to click, and show() never shows anything.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class Appodeal {
    public static final int BANNER_VIEW = 64;

    /**
     * Does nothing, where the SDK sets up its ad networks for the given types.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static View getBannerView(Context context) {
        return new View(context);
    }

    /** Nothing is shown, so the answer is always false. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
