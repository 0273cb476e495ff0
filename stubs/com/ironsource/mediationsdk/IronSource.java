// Stand-in for the ironSource mediation SDK, which no registry serves here: interstitials and
// banners that never fill; each load answers "no ads to show" to its listener, posted on the main
// looper as the SDK answers later.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    private static final int ERROR_BN_LOAD_NO_FILL = 606;

    private static InterstitialListener interstitialListener;

    /**
     * Does nothing here, unlike the real SDK, which starts initialising for the app key.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /** No interstitial is ever ready, so showing one fails. */
    public static void showInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!banner.destroyed && banner.bannerListener != null) {
                banner.bannerListener.onBannerAdLoadFailed(new IronSourceError(ERROR_BN_LOAD_NO_FILL, "No fill"));
            }
        });
    }

    /** A destroyed banner reports nothing more. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }
}
