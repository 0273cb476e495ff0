package lib.player.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvodex.media.app.App;

import common.ActionEvent;
import core.media.ui.helper.PlaybackEvent;
import update.BaseImageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the online-video screens: the context and application fields they read, the
 * interstitial before a next screen, and the event bus while the screen is started.
 */
public class BaseActivity extends BaseImageActivity {
    protected Context context;
    protected App application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Both fields are set right after super.onCreate, so subclasses can read them once their
        // own super call returns.
        application = app;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, so events posted while the screen is stopped are not delivered
        // here.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows an interstitial before the screen that intent opens. True when one is shown: the
     * intent then comes back through onResult once the ad closes. The flag is false at every call.
     */
    public boolean showAdBeforeStart(Intent intent, boolean flag) {
        return handlePopupBack(intent);
    }

    @Override
    public void onPopupClosed(Object obj) {
        super.onPopupClosed(obj);
        onResult(obj);
    }

    /**
     * Receives what was given to showAdBeforeStart, after the ad has closed.
     */
    public void onResult(Object result) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
    }
}
