/*
 * Maps media-button key events to PlaybackController calls. Play/pause and the headset hook toggle
 * according to the controller's current playing state, while the other keys map directly to play,
 * pause, next or previous.
 */
package com.ixvodex.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.media.util.PlaybackController;
import util.Logger;

/**
 * Answers media buttons (headset, Bluetooth) through PlaybackController.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("onReceive RemoteControlReceiver");
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events of ACTION_MEDIA_BUTTON pass, so each press acts once instead of on
        // both down and up.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Key codes not listed here are ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (PlaybackController.isPlaying()) {
                    PlaybackController.pause(context);
                } else {
                    PlaybackController.play(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlaybackController.play(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlaybackController.pause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlaybackController.playNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlaybackController.playPrevious(context);
                break;
        }
    }
}
