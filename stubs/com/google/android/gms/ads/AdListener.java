// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// the banner ad events; the stand-in only ever calls the load-failure callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    void onNoFill() {
        onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
    }
}
