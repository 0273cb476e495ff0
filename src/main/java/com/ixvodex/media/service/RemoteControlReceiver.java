package com.ixvodex.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;

/**
 * Receives broadcasts and only logs them; no media action is taken.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("onReceive RemoteControlReceiver");
    }
}
