// Stand-in for Facebook Audience Network (audience-network-sdk 5.x), which no registry serves here:
// the events of a native ad; the stand-in only ever calls onError.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
