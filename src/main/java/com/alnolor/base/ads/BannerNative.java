/*
 * Shows one native banner ad inside a RelativeLayout and collapses the view when ads should not
 * appear. loadAd is the entry point: the constructor calls it when the autoLoad XML attribute
 * allows, and otherwise the host calls it. It skips premium buyers, allows at most one reload per
 * 60 seconds after a success, and then requests an AdMob or a Facebook ad, with AdMob failures
 * falling through to Facebook. Each successful load inflates a layout, binds the ad to it,
 * replaces all children and records lastLoadTime, while a Facebook failure or a purchase collapses
 * the view through hideAll. An optional BannerListener is told about loaded and hidden events.
 */
package com.alnolor.base.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import util.Logger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the (Context, AttributeSet) constructor exists, so the view is meant to be created from XML
 * layout inflation.
 */
public class BannerNative extends RelativeLayout {
    /**
     * Stays null until setBannerListener is called, and every call site checks for null. A premium
     * hide that happens inside the constructor therefore runs before any listener can be attached,
     * and that event is dropped.
     */
    private BannerListener listener;

    public BannerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setAttributes must run before initView so that autoLoad already reflects the XML value
        // when the first load decision is made.
        setAttributes(attrs);
        initView();
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults to true, so a view declared without the attribute starts loading as soon as it is
     * constructed.
     */
    private boolean autoLoad = true;

    /**
     * Collapses the banner completely: it drops the ad views, sets GONE, clears the padding and
     * forces the height to 0, so the parent reserves no space for it.
     */
    private void hideAll() {
        removeAllViews();
        setVisibility(GONE);
        setPadding(0, 0, 0, 0);
        try {
            // When this runs from the constructor, layout inflation has not yet assigned
            // LayoutParams, so params is null; the resulting exception is only logged and the view
            // still ends up GONE.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = 0;
            setLayoutParams(params);
        } catch (Exception e) {
            Logger.logException("goneAll banner native", e);
        }
    }

    @SuppressLint({"CustomViewStyleable"})
    private void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Reads only the autoLoad flag; recycle returns the TypedArray to the framework once
            // the value has been copied out.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BannerNative);
            if (a.hasValue(R.styleable.BannerNative_autoLoad)) {
                autoLoad = a.getBoolean(R.styleable.BannerNative_autoLoad, true);
            }
            a.recycle();
        }
    }


    /**
     * Time of the last successful display in milliseconds; the starting value 0 lets the first
     * call pass the 60-second check.
     */
    private long lastLoadTime = 0;

    private void initView() {
        if (autoLoad) {
            loadAd();
        }
        // Top and bottom padding come from a dimen resource and are applied after loadAd returns,
        // because ad callbacks arrive asynchronously later.
        setPadding(0, (int) getResources().getDimension(R.dimen.bannerNativePadding), 0, (int) getResources().getDimension(R.dimen.bannerNativePadding));
    }

    public void loadAd() {
        // The purchase check comes first, so premium users never trigger a network request, even
        // on the first call.
        if (Settings.getInstance().isPurChase("upgrade_premium")) {
            Logger.debug("da purchase. khong hien banner native");
            hideAll();
            if (listener != null)
                listener.onBannerHidden();
            return;
        }
        // Example: after a success at time T, a call at T+30s gives 30000 < 60000 and returns,
        // while a call at T+61s proceeds. Failures never update lastLoadTime, so a retry after a
        // failure is not throttled.
        if (System.currentTimeMillis() - lastLoadTime < 60000L) {
            Logger.debug("chưa đủ delay 60s update banner native mới");
            return;
        }
        // checkAdsAdmob() decides the network: 1 starts with AdMob and falls back to Facebook
        // on failure, any other value goes straight to Facebook.
        if (Settings.getInstance().checkAdsAdmob() == 1) {
            loadAdmob();
        } else {
            Logger.debug("checkAdsPerday false -> load facebook native");
            loadFacebook();
        }


    }

    /**
     * The previous AdMob ad is kept so it can be destroyed when a newer one replaces it.
     */
    private UnifiedNativeAd admobAd;

    private void loadAdmob() {
        Logger.debug("key native ads admob: " + BaseConfig.getInstance().getKey().getAdmob().getNativeId());
        final AdLoader.Builder builder = new AdLoader.Builder(getContext(), BaseConfig.getInstance().getKey().getAdmob().getNativeId());

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                Logger.debug("onAdLoaded banner native admob");
                // Destroys the earlier ad before dropping the reference, so its resources are
                // released rather than leaked.
                if (admobAd != null) admobAd.destroy();
                admobAd = nativeAd;

                UnifiedNativeAdView adView = (UnifiedNativeAdView) View.inflate(getContext(), R.layout.admob_native_banner, null);
                populateAdmobView(nativeAd, adView);

                // The ad fills the banner and is centered horizontally.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.addRule(CENTER_HORIZONTAL);
                // Clearing the children first keeps exactly one ad child, whether the previous ad
                // came from AdMob or Facebook.
                removeAllViews();
                addView(adView, params);
                lastLoadTime = System.currentTimeMillis();
                if (listener != null)
                    listener.onBannerLoaded();
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The error code only chooses a log message; codes not listed here log nothing,
                // and every failure still falls through to Facebook below.
                switch (i) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Logger.error("banner native admob fail ERROR_CODE_INTERNAL_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Logger.error("banner native admob fail ERROR_CODE_INVALID_REQUEST");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Logger.error("banner native admob fail ERROR_CODE_NETWORK_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Logger.error("banner native admob fail ERROR_CODE_NO_FILL");
                        break;
                }
                // Fall back to the Facebook native banner
                loadFacebook();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug("onAdLeftApplication banner native admob");
                // Reports the click to Settings; when Settings answers with onGoneAds, the banner
                // hides itself.
                Settings.getInstance().clickAds(new Settings.SettingsListener() {
                    @Override
                    public void onGoneAds() {
                        // post queues the hide on the view's message queue, so the view changes
                        // run on the UI thread whichever thread calls onGoneAds.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                hideAll();
                                if (listener != null)
                                    listener.onBannerHidden();
                            }
                        });
                    }
                });

            }
        });
        // Default native options with no custom settings.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();
        AdRequest.Builder builder1 = new AdRequest.Builder();
        // Registers one device id as a test device for this request.
        builder1.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest request = builder1.build();
        adLoader.loadAd(request);
    }

    private void populateAdmobView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view must be registered on the UnifiedNativeAdView before it is filled.
        // setNativeAd is called last, after every view holds its content.
        adView.setHeadlineView(adView.findViewById(R.id.adHeadline));
        adView.setBodyView(adView.findViewById(R.id.adBody));
        adView.setCallToActionView(adView.findViewById(R.id.adCallToAction));
        adView.setIconView(adView.findViewById(R.id.adIcon));
        // A missing text asset makes its view INVISIBLE so the layout keeps its space, while a
        // missing icon below uses GONE and gives its space to the other views.
        if (nativeAd.getHeadline() == null) {
            if (adView.getHeadlineView() != null)
                adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            if (adView.getHeadlineView() != null) {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
        }

        if (nativeAd.getBody() == null) {
            if (adView.getBodyView() != null)
                adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            if (adView.getBodyView() != null) {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        if (nativeAd.getCallToAction() == null) {
            if (adView.getCallToActionView() != null)
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        if (nativeAd.getIcon() == null) {
            if (adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.GONE);
            }
        } else {
            if (adView.getIconView() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * The current Facebook ad; each loadFacebook call replaces it, and onAdLoaded compares the
     * loaded ad against it.
     */
    private NativeBannerAd facebookAd;

    private void loadFacebook() {
        Logger.debug("key native ads facebook: " + BaseConfig.getInstance().getKey().getFacebook().getBanner_native());
        facebookAd = new NativeBannerAd(getContext(), BaseConfig.getInstance().getKey().getFacebook().getBanner_native());
        facebookAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.error("banner native facebook fail: " + adError.getErrorMessage());
                // Facebook is the last network tried, so its failure collapses the banner instead
                // of falling back further.
                hideAll();
                if (listener != null)
                    listener.onBannerHidden();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug("onAdLoaded banner native facebook");
                if (facebookAd != null) {
                    // This identity check ignores a callback from an ad object that a newer
                    // loadFacebook call has already replaced.
                    if (facebookAd == ad) {
                        NativeAdLayout child = (NativeAdLayout) View.inflate(getContext(), R.layout.facebook_native_banner, null);
                        bindFacebookAd(facebookAd, child);
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.addRule(CENTER_HORIZONTAL);
                        removeAllViews();
                        addView(child, params);
                        lastLoadTime = System.currentTimeMillis();
                        if (listener != null)
                            listener.onBannerLoaded();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.info("onAdClicked banner native facebook");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookAd.loadAd();
    }


    private void bindFacebookAd(NativeBannerAd ad, NativeAdLayout viewGroup) {
        // Clears any earlier view registration before the ad is bound to the new layout.
        ad.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = viewGroup.findViewById(R.id.adChoicesContainer);
        AdOptionsView adChoicesView = new AdOptionsView(getContext(), ad, viewGroup);
        // Shows a single 4 dp AdChoices icon in its own container, replacing whatever was there
        // before.
        adChoicesView.setIconSizeDp(4);
        adChoicesView.setSingleIcon(true);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = viewGroup.findViewById(R.id.nativeAdTitle);
        TextView nativeAdSocialContext = viewGroup.findViewById(R.id.nativeAdSocialContext);
        AdIconView nativeAdIcon = viewGroup.findViewById(R.id.nativeAdIcon);
        Button nativeAdCallToAction =  viewGroup.findViewById(R.id.nativeAdCallToAction);
        // The call-to-action text is set even when the ad has none; INVISIBLE then hides the
        // button but keeps its space in the layout.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // The title, social context, icon and button all open the ad when tapped.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdSocialContext);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdCallToAction);
        // nativeAdIcon is passed as the icon view that the SDK renders the ad's icon into.
        ad.registerViewForInteraction(
                viewGroup,
                nativeAdIcon,
                clickableViews);
    }
}
