// Stand-in for AppLovin MAX (applovin-sdk), which no registry serves here: an interstitial that
// never fills; every load answers "no fill" to its listener, posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, () -> "No Fill");
            }
        });
    }

    /**
     * Fixed false here; the SDK returns true once an ad loads.
     */
    public boolean isReady() {
        return false;
    }

    /** Nothing is loaded, so nothing shows. */
    public void showAd() {
    }
}
