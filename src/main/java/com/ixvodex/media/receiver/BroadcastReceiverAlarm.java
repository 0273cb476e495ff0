/*
 * Posts a notification with a random music quote whenever this receiver gets a broadcast.
 * onReceive ignores the intent and calls showNotification. That method picks a quote, builds a
 * high-priority notification whose tap opens MainActivityNew, creates the channel on Android O and
 * later, and posts the notification under a fixed id. The builder and the channel use the same id,
 * the app_name string, so the notification goes to the channel that this method creates.
 */
package com.ixvodex.media.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;

import java.util.Random;

public class BroadcastReceiverAlarm extends BroadcastReceiver {

    /**
     * Holds the notification texts; entries can be added or removed freely, because the index is
     * drawn from the array length.
     */
    private String[] quotes = {
            "If you look deep enough you will see music; the heart of nature being everywhere music.",
            "Of all noises, I think music is the least disagreeable.",
            "Music is nothing else but wild sounds civilized into time and tune.",
            "Music expresses that which can not be said and on which it is impossible to be silent.",
            "How much has to be explored and discarded before reaching the naked flesh of feeling.",
            "If music be the food of love, play on",
            "Music is mediator between spiritual and sensual life.",
            "After silence, that which comes nearest to expressing the inexpressible is music.",
            "I love music passionately. And because I love it I try to free it from barren traditions that stifle it.",
            "Works of art make rules; rules do not make works of art.",
            "Music is a higher revelation than all wisdom and philosophy.",
            "Music is the arithmetic of sounds as optics is the geometry of light.",
            "It was like being in the eye of a hurricane. You'd wake up in a concert and think, Wow, how did I get here?",
            "Music should strike fire from the heart of man, and bring tears form the eyes of woman.",
            "People come to music to seek oblivion: is that not also a form of deception?",
            "I wish to sing of my interior visions with the naive candour of a child.",
            "There are two means of refuge from the miseries of life: music and cats.",
            "Music is the expression of the movement of the waters, the play of curves described by changing breezes.",
            "Music is the silence between the notes.",
            "The human voice is the most beautiful instrument of all, but it is the most difficult to play.",
            "Music is what feelings sound like.",
            "Life is a lot like jazz... it's best when you improvise.",
            "It is music's lofty mission to shed light on the depths of the human heart.",
            "There are only two things worth aiming for, good music and a clean conscience.",
            "I like to think of music as an emotional science.",
            "First of all, ladies and gentlemen, you must forget that you are singers.",
            "Love cannot express the idea of music, while music may give an idea of love.",
            "I may not be a first-rate composer, but I am a first-class second-rate composer.",
            "The painter turns a poem into a painting; the musician sets a picture to music.",
            "I frequently hear music in the heart of noise.",
            "Music is everybody's possession. It's only publishers who think that people own it.",
            "There is nothing more difficult than talking about music.",
            "The aim and final end of all music should be none other than the glory of God and the refreshment of the soul.",
            "Respectable people do not write music or make love as a career.",
            "Music is a hidden arithmetic exercise of the soul, which does not know that it is counting.",
            "I cannot conceive of music that expresses absolutely nothing.",
            "Every kind of music is good, except the boring kind.",
            "People who make music together cannot be enemies, at least while the music lasts.",
            "I want to do nothing chic, I want to have ideas before beginning a piece.",
            "Where words fail, music speaks.",
            "The music is not in the notes, but in the silence between.",
            "There's nothing like a love song to give you a good laugh.",
            "Music is liquid architecture; Architecture is frozen music.",
            "Music is a pastime, a relaxation from more serious occupations.",
            "Music fills the infinite between two souls.",
            "Music is a kind of harmonious language.",
            "The tragedy of music is that it begins with perfection."
    };

    private void showNotification(Context context) {
        // nextInt(quotes.length) returns 0 through length - 1, so every quote can be chosen; with
        // three entries it would return 0, 1 or 2. The array must not be empty, because nextInt(0)
        // throws IllegalArgumentException.
        String str = quotes[new Random().nextInt(quotes.length)];
        // On O and later a notification is shown only if a channel with this id exists, which the
        // block below ensures.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(str)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(str))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivityNew.class), 0))
                .setPriority(NotificationCompat.PRIORITY_HIGH);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is registered on every broadcast; registering an id that already exists
            // does not add a second channel.
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.app_name), name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id never changes, so a new quote replaces any quote notification still showing
        // instead of adding another one.
        notificationManager.notify(2314, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast delivered here produces a notification, whatever its action.
        showNotification(context);

    }
}
