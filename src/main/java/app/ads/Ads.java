/*
 * Shows full-screen interstitial popups from AdMob, IronSource or AppLovin MAX, or a local
 * more-apps screen, depending on purchase state and timing rules read from Settings and
 * BaseConfig. initInstance creates the single shared instance, and its constructor starts an AdMob
 * load; initOtherNetworks must then be called with an Activity to set up IronSource or MAX.
 * showPopup2 stores the caller and its data, checks the gates, tries each source in a fixed order
 * and records the show time. Each network's close callback reloads its ad and passes the stored
 * data to onPopupClosed on the stored activity.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Random;

import com.ixvodex.media.app.App;
import update.BaseImageActivity;
import util.Logger;

public class Ads {
    /**
     * Null until initInstance runs, so getInstance returns null to any caller that comes earlier.
     */
    private static Ads instance;
    private InterstitialAd admobInterstitial;
    private MaxInterstitialAd maxInterstitial;
    /**
     * Set by each showPopup2 call that passes the purchase check and read by every network's close
     * callback. The activity and data of the latest such call receive onPopupClosed.
     */
    private BaseImageActivity listener;
    private Object data = null;


    public static Ads getInstance() {
        return instance;
    }


    public static void initInstance() {
        instance = new Ads();
    }


    /**
     * Loading starts at construction, so an AdMob interstitial may already be ready by the first
     * showPopup2. The other networks wait for initOtherNetworks.
     */
    public Ads() {
        preload();
    }

    /*POPUP ADMOB */

    private void loadAdmobPopup() {
        // Loading needs, in order: no "upgrade_premium" purchase, checkAdsAdmob returning 1,
        // ads_network equal to "admob" and the AdMob config allowing popups. Failing any one of
        // these only logs and returns with nothing loaded.
        if (!Settings.getInstance().isPurChase("upgrade_premium")){
            if (Settings.getInstance().checkAdsAdmob() != 1){
                Logger.logDebug("checkAdsPerday false, kh\u00f4ng load popup admob");
                return;
            }
        } else {
            Logger.log("da purchase. khong load popup");
            return;
        }

        if (!BaseConfig.getInstance().getConfig_ads().getAds_network().equals("admob")){
            Logger.log("kh\u00f4ng load admob ads_network config");
            return;
        }
        if (!BaseConfig.getInstance().getConfig_ads().getAdmobConfig().showPopup()){
            Logger.log("sdk config ads admob showpopup false");
            return;
        }

        String adID = BaseConfig.getInstance().getKey().getAdmob().getPopup();

        Logger.log("load popup admob: " + adID);
        // The request is asynchronous and uses the application context, so loading does not depend
        // on an activity staying alive; the result arrives in the callback below.
        InterstitialAd.load(App.getInstance(), adID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load is only logged and no retry is scheduled here; the next attempt
                // comes when showPopup2 finds admobInterstitial null.
                Logger.logError("onAdFailedToLoad popup admob " + loadAdError.getMessage() + " " + loadAdError.getCode());
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Logger.logInfo("loadded popup admob: " + BaseConfig.getInstance().getKey().getAdmob().getPopup());

                // The field is set only after the ad has loaded, and showPopup2 tests it to decide
                // whether AdMob can show.
                admobInterstitial = interstitialAd;
                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Reloading on dismiss keeps one ad queued for the next popup; the
                        // listener is then told, with the data stored by showPopup2.
                        loadAdmobPopup();

                        if (listener != null) {
                            listener.onPopupClosed(data);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Clearing the reference here and on show means a loaded ad is used at
                        // most once; a failed show is not reloaded here but by the next
                        // showPopup2.
                        admobInterstitial = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        admobInterstitial = null;
                    }

                });
            }
        });
    }


    /*PRELOAD ADS */

    private void preload() {
        loadAdmobPopup();
    }


    public Object getData() {
        return data;
    }

    public void initOtherNetworks(Activity activity) {
        Logger.log("initOthers popup");

        if (Settings.getInstance().isPurChase("upgrade_premium")){
            Logger.log("da purchase. khong load popup others");
            return;
        }

        // Only the value 2 selects IronSource; for any other value the method goes on to the MAX
        // setup unless ads_network is "admob".
        int isAds = Settings.getInstance().checkAdsAdmob();
        if (isAds == 2) {
            Logger.log("load IS -----");

            IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY");

            IntegrationHelper.validateIntegration(activity);

            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // Called when the ad is ready to be shown.
                    Logger.log("loadded popup ironSource");
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    // Called when the ad fail to be loaded.
                    Logger.logError("load popup ironSource: " + ironSourceError.getErrorCode() + "  " + ironSourceError.getErrorMessage());
                }

                @Override
                public void onInterstitialAdOpened() {
                    // Called when the ad is open.
                }

                @Override
                public void onInterstitialAdClosed() {
                    // Called when the ad is closed.
                    if (listener != null){
                        listener.onPopupClosed(data);
                    }

                    // Queues the next IronSource interstitial once the current one has closed and
                    // the listener has been notified.
                    IronSource.loadInterstitial();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    // Called when the ad is shown.
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    // Called when the ad fail to show.
                }

                @Override
                public void onInterstitialAdClicked() {
                    // Called when the ad is clicked
                }
            });

            IronSource.loadInterstitial();

            // Returning here keeps MAX from being created when IronSource is in use, so
            // maxInterstitial stays null and showPopup2 skips the MAX step.
            return;
        }

        if (BaseConfig.getInstance().getConfig_ads().getAds_network().equals("admob")){
            Logger.log("-------- ads_network admob -> kh\u00f4ng load max");
            return;
        }

        Logger.log("initMAX ---");

        // Each call replaces maxInterstitial with a new instance bound to this activity and starts
        // its first load below.
        maxInterstitial = new MaxInterstitialAd("YOUR_MAX_AD_UNIT_ID", activity);
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Logger.log("onAdLoaded MAX");
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) { }

            @Override
            public void onAdHidden(final MaxAd ad) {
                Logger.log("onAdHidden MAX");
                // Hidden means the ad was closed, so a new ad is requested before the listener is
                // notified, as with the other networks.
                maxInterstitial.loadAd();

                if (listener != null){
                    listener.onPopupClosed(data);
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad) { }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Logger.logError("onAdLoadFailed MAX " + adUnitId + "   " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Logger.logError("onAdDisplayFailed MAX");
                // A display failure reloads the ad but does not call onPopupClosed, so the caller
                // gets no close notification in this case.
                maxInterstitial.loadAd();
            }
        });

        maxInterstitial.loadAd();

    }

    public boolean showPopup2(BaseImageActivity activity, Object data) {
        boolean result = false;
        try {
            if (Settings.getInstance().isPurChase("upgrade_premium")){
                Logger.log("da purchase. khong hien popup");
                return false;
            }

            // These are stored before the timing checks, so even a call rejected for timing
            // replaces the listener and data that later close callbacks use.
            listener = activity;
            this.data = data;

            // The time is read once and compared with two thresholds given in seconds and scaled
            // to milliseconds. For example, with time_start_show_popup 30, an app started 20000 ms
            // ago gives 20000 < 30000, so no popup is shown.
            long time = System.currentTimeMillis();

            // check time from start app
            if (time - Settings.getInstance().getTimeStartApp() < BaseConfig.getInstance().getConfig_ads().getTime_start_show_popup() * 1000) {
                Logger.log("chua du thoi gian start, khong hien popup");
                return false;
            }

            // check time from last popup open
            if (time - Settings.getInstance().getTimeShowPopup() < BaseConfig.getInstance().getConfig_ads().getOffset_time_show_popup() * 1000) {
                Logger.log("chua du thoi gian show before, khong hien popup");
                return false;
            }

            // random popup LOCAL
            Random random = new Random();
            // nextInt(100) yields 0 to 99, so random_show_local_popup works as a percentage. With
            // 30, values 0 to 29 open the local screen, about 30 percent of calls, and only while
            // more_apps is not empty.
            int randin = random.nextInt(100);
            if (randin < BaseConfig.getInstance().getThumnail_config().getRandom_show_local_popup() && BaseConfig.getInstance().getMore_apps().size() > 0) {
                try {
                    Logger.log("show popup custom");
                    Intent intent = new Intent(activity, MoreAppsActivity.class);
                    activity.startActivityForResult(intent, 2211);

                    // Every successful show records its time here or further below, and the offset
                    // check on the next call depends on it.
                    Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());

                    return true;
                } catch (Exception e) {
                    // If the local screen cannot start, the method falls through to the ad
                    // networks instead of returning.
                    Logger.logError("error start popup custom: " + e.getMessage());
                }
            }


            Logger.log("show popup status " + BaseConfig.getInstance().getConfig_ads().getIs_show_popup_splash());

            // show admob
            if (admobInterstitial != null) {
                // A loaded AdMob ad is shown only while checkAdsAdmob returns 1; otherwise it is
                // kept for later and the next network is tried.
                if (Settings.getInstance().checkAdsAdmob() == 1) {
                    Logger.logDebug("show popup admob: " + BaseConfig.getInstance().getKey().getAdmob().getPopup());
                    admobInterstitial.show(activity);
                    Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());

                    return true;
                }
            } else {
                Logger.logError("error show popup admob: " + BaseConfig.getInstance().getKey().getAdmob().getPopup());

                // With no AdMob ad ready, a new load starts and this call moves on to IronSource
                // instead of waiting.
                loadAdmobPopup();
            }


            // Show IS
            try {
                // The empty catch swallows exceptions from the IronSource calls so the MAX step
                // still runs; when no ad is ready, a load is requested for next time.
                if (IronSource.isInterstitialReady()) {
                    Logger.log("show popup ironSource");
                    IronSource.showInterstitial();
                    Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());

                    return true;
                } else {
                    Logger.logError("error show popup ironSource");
                    IronSource.loadInterstitial();
                }
            } catch (Exception e) {
            }


            // show MAX
            if (maxInterstitial != null) {
                // MAX is tried only if initOtherNetworks created it; if it is not ready, a load is
                // requested and the method ends without showing anything.
                if (maxInterstitial.isReady()) {
                    Logger.log("show popup MAX");
                    maxInterstitial.showAd();

                    Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());

                    return true;
                } else {
                    maxInterstitial.loadAd();
                }
            }

        } catch (Exception e) {
            Logger.logException("error showPopup", e);
        }


        // Reaching this line means no source showed a popup, so the method returns false.
        return result;
    }
}
