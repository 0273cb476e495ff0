// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// native ad options, always the defaults.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
