package app.ads;

/**
 * Notifications for a banner ad failing or being loaded.
 */
public interface BannerAdListener {
    void onAdFailed();
    void onAdLoaded();
}
