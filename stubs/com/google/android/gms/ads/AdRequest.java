// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an empty request,
// built with AdRequest.Builder, and the error code the stand-in AdView answers with.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
