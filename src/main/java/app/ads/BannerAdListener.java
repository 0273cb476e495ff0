package app.ads;

/**
 * Notifications for a banner ad being closed or loaded.
 */
public interface BannerAdListener {
    void onAdClosed();
    void onAdLoaded();
}
