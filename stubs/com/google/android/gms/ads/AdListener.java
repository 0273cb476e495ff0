// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// the banner and native ad events; the stand-in only ever calls the two load-failure callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    // Both failure callbacks, the old one with the code and the new one with the error.
    void onNoFill() {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
        onAdFailedToLoad(error.getCode());
        onAdFailedToLoad(error);
    }
}
