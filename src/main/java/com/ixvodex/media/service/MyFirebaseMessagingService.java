/*
 * Turns each incoming push message that has a notification payload into a local notification, and
 * ignores data-only messages. Every message uses the same channel id and the same notification id,
 * so a new message replaces the previous one. Tapping the notification opens the main screen in a
 * fresh task.
 */
package com.ixvodex.media.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import util.Logger;

/**
 * Shows each incoming push message that carries a notification payload as a local notification
 * that opens the main screen when tapped.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a notification part have no title or body to show, so nothing is posted
        // for them.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Logger.debug("onMessageReceived "+remoteMessage.getNotification().getTitle()+" "+remoteMessage.getNotification().getBody()+"   "+remoteMessage.getNotification().getClickAction());
        Intent intent = new Intent(this, MainActivityNew.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops any
        // existing task so the main screen opens as its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the channel created below, because on Oreo and later a
        // notification whose channel does not exist is not shown.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "channelID")
                        .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every message without piling up channels.
            NotificationChannel channel = new NotificationChannel("channelID", name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
