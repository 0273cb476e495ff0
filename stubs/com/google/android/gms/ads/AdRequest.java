// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// an ad request; it carries nothing, since the stand-in ad network never fills a request.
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
