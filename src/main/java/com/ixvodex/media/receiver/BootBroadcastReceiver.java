/*
 * Logs one marker line for each broadcast it receives and does nothing else; the intent is
 * ignored.
 */
package com.ixvodex.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BootBroadcastReceiver -------- ");
    }
}
