package app.media.util;

import android.content.Context;
import android.content.Intent;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;

/**
 * Static facade over MediaPlaybackService. A command goes straight to the running service, or
 * starts the service with the command as its intent. Reads answer from the running service and
 * give empty values while it is not running.
 */
public class PlaybackController {

    /**
     * A running service handles the command on the caller's thread; otherwise the intent starts
     * the service and is delivered to it.
     */
    private static void send(Context context, Intent intent) {
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) {
            service.handleCommand(intent);
        } else {
            context.startService(intent);
        }
    }

    private static Intent command(Context context, String action) {
        return new Intent(context, MediaPlaybackService.class).setAction(action);
    }

    public static void play(Context context) {
        send(context, command(context, MediaPlaybackService.PLAY_ACTION));
    }

    /**
     * Plays the list of song ids from startIndex, which becomes the queue.
     */
    public static void playFromList(Context context, long[] ids, int startIndex) {
        send(context, command(context, MediaPlaybackService.OPEN_ACTION).putExtra("ids", ids).putExtra("index", startIndex));
    }

    /**
     * Unlike play, this never starts the service; without a running service the call does nothing.
     */
    public static void pause(Context context) {
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.pause();
        }
    }

    public static void playNext(Context context) {
        send(context, command(context, MediaPlaybackService.NEXT_ACTION));
    }

    public static void playPrevious(Context context) {
        send(context, command(context, MediaPlaybackService.PREVIOUS_ACTION));
    }

    public static void seekTo(Context context, long ms) {
        // Ignored while the service is not running.
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.seekTo(ms);
        }
    }

    /**
     * Replaces the queue and keeps the song that plays; position is its index in ids.
     */
    public static void setQueue(Context context, long[] ids, int position) {
        // Uses the same "index" extra as playFromList, but the song that plays does not change.
        send(context, command(context, MediaPlaybackService.QUEUE_ACTION).putExtra("ids", ids).putExtra("index", position));
    }

    public static void playAt(Context context, int queueIndex) {
        send(context, command(context, MediaPlaybackService.PLAY_AT_ACTION).putExtra("index", queueIndex));
    }

    public static void moveQueueItem(Context context, int from, int to) {
        send(context, command(context, MediaPlaybackService.MOVE_ACTION).putExtra("from", from).putExtra("to", to));
    }

    /**
     * 0 plays the queue in order, 1 shuffles it.
     */
    public static void setShuffleMode(Context context, int mode) {
        send(context, command(context, MediaPlaybackService.SHUFFLE_ACTION).putExtra("mode", mode));
    }

    /**
     * 0 no repeat, 1 repeats the song, 2 repeats the queue.
     */
    public static void setRepeatMode(Context context, int mode) {
        send(context, command(context, MediaPlaybackService.REPEAT_ACTION).putExtra("mode", mode));
    }

    public static void stop() {
        // Does nothing while the service is not running.
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.stop();
        }
    }

    /**
     * A video of the app started playing, so the music pauses.
     */
    public static void notifyPlaybackStarted(Context context) {
        // Pausing the music is the only effect.
        pause(context);
    }

    /**
     * Levels go straight to the running service and are dropped while it is not running.
     */
    public static void setBandLevels(float... levels) {
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.setBandLevels(levels);
        }
    }

    /**
     * Dropped while the service is not running.
     */
    public static void setBassGain(int range, int gain) {
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.setBassGain(range, gain);
        }
    }

    public static void setTrebleGain(int range, int gain) {
        if (MediaPlaybackService.instance != null) {
            MediaPlaybackService.instance.setTrebleGain(range, gain);
        }
    }

    public static boolean isPlaying() {
        return MediaPlaybackService.instance != null && MediaPlaybackService.instance.isPlaying();
    }

    /**
     * Playback position in ms.
     */
    public static long getPosition() {
        // 0 while the service is not running.
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getCurrentPosition() : 0;
    }

    public static long getDuration() {
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getDuration() : 0;
    }

    /**
     * The id of the loaded song, -1 when none is.
     */
    public static long getCurrentAudioId() {
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getCurrentAudioId() : -1;
    }

    public static long[] getQueue() {
        // Gives an empty array rather than null, so callers can read its length directly.
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getQueue() : new long[0];
    }

    /**
     * Index of the current song in the queue, -1 when there is none.
     */
    public static int getQueuePosition() {
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getQueuePosition() : -1;
    }

    public static int getAudioSessionId() {
        // 0 while the service is not running.
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getAudioSessionId() : 0;
    }

    /**
     * Gives "" rather than null when no song is current.
     */
    public static String getTrackName() {
        AudioData audio = current();
        return audio != null ? audio.getDisplayName() : "";
    }

    public static String getArtistName() {
        AudioData audio = current();
        return audio != null ? audio.getArtist() : "";
    }

    public static String getPath() {
        AudioData audio = current();
        return audio != null ? audio.getData() : "";
    }

    /**
     * Null while the service is not running.
     */
    private static AudioData current() {
        return MediaPlaybackService.instance != null ? MediaPlaybackService.instance.getCurrentAudio() : null;
    }
}
