/*
 * Four no-argument hooks a caller invokes on start, stop, skip and finish.
 */
package ui.home;

public interface ActionCallbacks {


    void onStart();

    void onStop();

    void onSkip();

    void onFinish();
}
