// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// a banner view that shows nothing; every load answers "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Answered later on the main looper, as the SDK does, unless the banner is destroyed by then.
    public void loadAd(AdRequest request) {
        // Size and unit id go unchecked; the SDK throws if either is unset.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onNoFill();
            }
        });
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
