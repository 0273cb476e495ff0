package ui.home;

/**
 * The routes of the side drawer; each is called when its row is tapped.
 */
public interface SlideMenuListener {
    /**
     * None of these has a default, so every route must be implemented.
     */
    void onListVideo();

    void onAudioConverted();

    void onArtist();

    void onSelectVideoConvert();

    void onHelp();

    void onThemeSettings();

    void onFolder();

    void onPurchase();

    void onDriveMode();
}
