// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// the events of a full-screen ad; no ad loads in the stand-in, so none is ever shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
