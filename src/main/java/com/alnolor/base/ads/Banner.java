/*
 * Custom layout that fills one container with a single banner: a locally promoted app image, a
 * Google Mobile Ads banner, an ironSource banner or an AppLovin MAX banner. The constructor reads
 * XML attributes before setupViews inflates the layout, so the thumbnail and autoLoad flags are
 * set when setupViews may start loadConfiguredAds. That method applies config and purchase gates,
 * then picks the local image, AdMob or loadOtherNetworks, and an AdMob load error also falls
 * through to loadOtherNetworks. Each path that shows a view clears the container first, and loads
 * and failures are reported through the adListener field, which loadAds sets before loading again.
 */
package com.alnolor.base.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.ads.BannerAdListener;

import util.FileUtils;
import util.Logger;

import java.util.Random;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class Banner extends RelativeLayout {

    /**
     * Child of the inflated layout that holds whichever banner view is shown; its vertical padding
     * is banner_padding while a view is shown and is reset to zero by removeBannerViews.
     */
    private RelativeLayout container;
    private AdView adView;
    /**
     * Created on the first local-promotion load and reused by later ones.
     */
    private ImageView thumbnailView = null;
    private MaxAdView maxAdView;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Null during a load started from the constructor, so the outcome of that autoload is reported
     * to no one.
     */
    private BannerAdListener adListener;
    /**
     * thumbnail selects the medium-rectangle or 250dp format instead of a 50dp-tall banner;
     * autoLoad decides whether the constructor starts a load.
     */
    private boolean thumbnail = false, autoLoad = true;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before setupViews, because setupViews checks autoLoad and may
        // already load using the thumbnail flag.
        setAttributes(attrs);
        setupViews();
    }

    /**
     * Clears the container and releases every network ad view; exceptions are caught, so the
     * failure paths that call this still go on to notify the listener.
     */
    private void removeBannerViews() {
        try {
            if (container != null) {
                container.removeAllViews();
                container.setPadding(0,0,0,0);
            }

            destroyAds();
        } catch (Exception e) {
        }
    }


    private void setupViews() {
        // Inflated without a parent and then added with MATCH_PARENT width and WRAP_CONTENT
        // height, so the layout grows to the banner's height.
        View view = inflate(getContext(), R.layout.layout_banner, null);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        this.addView(view, params);
        container = view.findViewById(R.id.banner_container);

        if (autoLoad) {
            loadConfiguredAds();
        }
    }

    /**
     * Builds and loads an AdMob banner; on failure it destroys the view and falls back to
     * loadOtherNetworks, and on success it notifies the listener.
     */
    private void loadAdmobBanner() {
        Logger.debug("load admob " + (thumbnail ? "thumbnail" : "banner") + " " + BaseConfig.getInstance().getKey().getAdmob().getBanner());
        adView = new AdView(getContext());

        if (thumbnail) {
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager the method returns before any view is added or loaded, and
            // the listener is not called.
            if (windowManager == null) return;

            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Screen width in dp for the adaptive size; for example, 1080 px at density 2.75 gives
            // 392.7, which is truncated to 392.
            int widthDp = (int) (outMetrics.widthPixels / outMetrics.density);

            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), widthDp));
        }

        // The height is the chosen ad size's dp height converted to pixels, so the container
        // reserves exactly the banner's height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                FileUtils.dpToPx(getContext(), adView.getAdSize().getHeight())
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);

        adView.setAdUnitId(BaseConfig.getInstance().getKey().getAdmob().getBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.debug("onAdClicked banner");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Logger.error("banner admob onAdFailedToLoad " + loadAdError.getMessage() + " " + loadAdError.getCode());
                // adView may already have been nulled by destroyAds before this callback arrives.
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
                loadOtherNetworks();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.info("onAdLoaded banner admob");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdOpened() {
            }
        });
        // The request starts before the view is attached; the container is cleared and the view
        // added right after.
        adView.loadAd(new AdRequest.Builder().build());

        container.removeAllViews();
        container.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
        container.addView(adView, adView.getLayoutParams());
    }


    /**
     * Both gates below clear the container and report failure, one when banners are turned off in
     * config and one when the "upgrade_premium" purchase is recorded.
     */
    private void loadConfiguredAds() {
        if (!BaseConfig.getInstance().getConfig_ads().getAdmobConfig().showBanner()) {
            Logger.debug("sdk config ads admob showbanner false");
            removeBannerViews();
            if (adListener != null)
                adListener.onAdFailed();
            return;
        }

        if (Settings.getInstance().isPurChase("upgrade_premium")) {
            Logger.debug("da purchase. khong hien banner");
            removeBannerViews();
            if (adListener != null)
                adListener.onAdFailed();
            return;
        }

        try {
            // Show one of the app's own promoted apps with the configured probability
            int rd = new Random().nextInt(100);
            // nextInt(100) yields 0 to 99, so a random_show_local of 30 picks the local image on
            // 30 of every 100 draws; 0 never does, and 100 or more always does as long as
            // more_apps is not empty.
            if (rd < BaseConfig.getInstance().getThumnail_config().getRandom_show_local() && BaseConfig.getInstance().getMore_apps().size() > 0) {

                if (thumbnailView == null) {
                    thumbnailView = new ImageView(getContext());
                    RelativeLayout.LayoutParams params;
                    if (thumbnail) {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dpToPx(getContext(), 250));
                    } else {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dpToPx(getContext(), 50));
                    }
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    thumbnailView.setLayoutParams(params);
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // A random promoted entry is picked; its thumbnail image is used in thumbnail mode
                // and its banner image otherwise.
                BaseConfig.more_apps A = BaseConfig.getInstance().getMore_apps().get(new Random().nextInt(BaseConfig.getInstance().getMore_apps().size()));
                String url_img;
                if (thumbnail) {
                    url_img = A.getThumbai();
                } else {
                    url_img = A.getBanner();
                }
                // An empty image URL is treated as a failed load, but the click listener below is
                // still installed.
                if (!TextUtils.isEmpty(url_img)) {
                    Glide.with(this.getContext()).load(url_img).apply(new RequestOptions().fitCenter()).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Logger.error("onLoadFailed image banner ads local");
                            removeBannerViews();
                            if (adListener != null)
                                adListener.onAdFailed();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeHolder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The container is replaced only once the image has arrived, so any
                            // earlier banner stays visible while Glide loads.
                            if (thumbnailView != null) {
                                thumbnailView.setImageDrawable(resource);
                                container.removeAllViews();
                                container.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
                                container.addView(thumbnailView, thumbnailView.getLayoutParams());
                                if (adListener != null)
                                    adListener.onAdLoaded();
                            }
                        }
                    });
                } else {
                    removeBannerViews();
                    if (adListener != null)
                        adListener.onAdFailed();
                }

                // The listener is set on the Banner itself, so a tap anywhere on it opens the
                // chosen entry's store URL in a new task.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(A.getUrl_store()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                // AdMob is tried first only when it is the configured network and checkAdsAdmob()
                // returns 1; every other case goes straight to the other networks.
                if (BaseConfig.getInstance().getConfig_ads().getAds_network().equals("admob") && Settings.getInstance().checkAdsAdmob() == 1) {
                    loadAdmobBanner();
                } else {
                    loadOtherNetworks();
                }
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the listener is not notified.
            Logger.exception("error loadAds banner", e);
        }
    }

    /**
     * Chooses between ironSource and MAX, both of which need an Activity, so any other context
     * clears the banner and reports failure.
     */
    private void loadOtherNetworks() {
        Logger.debug("loadOthers -------- " + getContext());
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();

            // ironSource is used only when testDevice() is 1 and checkAdsAdmob() is 2; any
            // previous ironSource banner is destroyed first so only one exists at a time.
            if (Settings.getInstance().testDevice() == 1 && Settings.getInstance().checkAdsAdmob() == 2) {
                if (ironSourceBanner != null) {
                    IronSource.destroyBanner(ironSourceBanner);
                    ironSourceBanner = null;
                }
                ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.BANNER);

                ironSourceBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        Logger.debug("onBannerAdLoaded IS");
                        if (adListener != null)
                            adListener.onAdLoaded();
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        Logger.error("onBannerAdLoadFailed IS " + ironSourceError.getErrorMessage() + "  " + ironSourceError.getErrorCode());
                        removeBannerViews();
                        if (adListener != null)
                            adListener.onAdFailed();
                    }

                    @Override
                    public void onBannerAdClicked() {
                    }

                    @Override
                    public void onBannerAdScreenPresented() {
                    }

                    @Override
                    public void onBannerAdScreenDismissed() {
                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        FileUtils.dpToPx(getContext(), 50));

                container.removeAllViews();
                container.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
                container.addView(ironSourceBanner, lp);
                IronSource.loadBanner(ironSourceBanner);
            }
            else if (BaseConfig.getInstance().getConfig_ads().getAds_network().equals("admob")) {
                // Reached when the config names admob but the ironSource condition does not hold,
                // including after an AdMob load error; no MAX banner is loaded and the request
                // ends as a failure.
                Logger.debug("-------- ads_network admob -> kh\u00f4ng load max");
                removeBannerViews();
                if (adListener != null)
                    adListener.onAdFailed();
            } else {
                maxAdView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
                maxAdView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        removeBannerViews();
                        if (adListener != null)
                            adListener.onAdFailed();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        if (adListener != null)
                            adListener.onAdLoaded();
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                    }

                    @Override
                    public void onAdExpanded(MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                    }
                });

                // MAX takes its height from the banner_height dimension, while the ironSource
                // branch uses a fixed 50dp.
                int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                maxAdView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));

                container.removeAllViews();
                container.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
                container.addView(maxAdView, maxAdView.getLayoutParams());

                maxAdView.loadAd();
            }
        } else {
            removeBannerViews();
            if (adListener != null)
                adListener.onAdFailed();
        }
    }

    /**
     * Each attribute overrides its field only when it is present, so the defaults thumbnail=false
     * and autoLoad=true hold otherwise; the TypedArray is recycled after reading.
     */
    private void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Banner);

            if (a.hasValue(R.styleable.Banner_thumbnail)) {
                thumbnail = a.getBoolean(R.styleable.Banner_thumbnail, false);
            }

            if (a.hasValue(R.styleable.Banner_autoLoad)) {
                autoLoad = a.getBoolean(R.styleable.Banner_autoLoad, true);
            }

            a.recycle();
        }
    }

    /**
     * Releases each network view and nulls its reference, so repeated calls do nothing and a later
     * load builds new views.
     */
    public void destroyAds() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (maxAdView != null) {
            maxAdView.destroy();
            maxAdView = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }
    }

    /**
     * Installs a listener and loads again. When AdMob is the configured network and its banner key
     * is empty, it fails at once and notifies the given listener directly, leaving the adListener
     * field unchanged.
     */
    public void loadAds(BannerAdListener listener) {
        if (BaseConfig.getInstance().getConfig_ads().getAds_network().equals("admob") && TextUtils.isEmpty(BaseConfig.getInstance().getKey().getAdmob().getBanner())) {
            removeBannerViews();
            if (listener != null)
                listener.onAdFailed();
            return;
        }
        adListener = listener;
        loadConfiguredAds();
    }

    /**
     * Affects only later loads; an autoload started in the constructor has already used the XML
     * value.
     */
    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
