package ui.home;

/**
 * Told when the user has dismissed a tutorial step, so the caller can show the next one.
 */
public interface TutorialCallback {
    /**
     * Carries no data, so the caller keeps track of which step was shown.
     */
    void onComplete();
}
