// Stand-in for com.google.ads.AdRequest (legacy AdMob SDK): an empty request, and the error code
// the stand-in InterstitialAd answers with.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        /**
         * The SDK's enum also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR.
         */
        NO_FILL
    }
}
