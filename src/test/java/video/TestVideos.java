package video;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Real video files for the media library: each one an H.264 video track and an AAC audio track
 * written with android.media.MediaMuxer as Robolectric runs it (the samples, one after another).
 * Robolectric's MediaExtractor, MediaMetadataRetriever and MediaPlayer parse no container: they
 * are told each file's tracks, length and play time, as a device's media framework would read
 * them from the file.
 */
public final class TestVideos {
    /**
     * Folder, file and length in seconds, newest first.
     */
    public static final String[][] VIDEOS = {
            {"Movies", "beach.mp4", "40"},
            {"Movies", "city.mp4", "35"},
            {"Camera", "party.3gp", "45"},
    };

    private TestVideos() {
    }

    /**
     * Writes the videos into the media folder (before the library indexes it).
     */
    public static void write(Context context) throws IOException {
        File root = new File(context.getCacheDir(), "Music");
        for (int i = 0; i < VIDEOS.length; i++) {
            File dir = new File(root, VIDEOS[i][0]);
            dir.mkdirs();
            File file = new File(dir, VIDEOS[i][1]);
            MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int video = muxer.addTrack(videoFormat());
            int audio = muxer.addTrack(audioFormat());
            // The muxer takes tracks only before start and samples only between start and stop,
            // and release comes after stop.
            muxer.start();
            write(muxer, video, videoSamples(file.getName()));
            write(muxer, audio, audioSamples(file.getName()));
            muxer.stop();
            muxer.release();
            // Each later row is a minute older: beach.mp4 gets the base time, city.mp4 60000 ms
            // less and party.3gp 120000 ms less. This keeps VIDEOS newest first.
            file.setLastModified(1700000000000L - i * 60000L);
            // Lengths are stored in milliseconds, so "40" becomes 40000, the seek bar maximum the
            // tests expect for beach.mp4.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Integer.parseInt(VIDEOS[i][2]) * 1000));
        }
    }

    /**
     * Tells the media framework the tracks and length of each indexed video, by path and by
     * content uri.
     */
    public static void register(Context context) {
        // The column order fixes the indexes read below: 0 is the id, 1 the path and 2 the length.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                String name = new File(cursor.getString(1)).getName();
                DataSource uri = DataSource.toDataSource(context, ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), null);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(2), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(uri, info);
                // Tracks are registered under the content uri only, video before audio, with the
                // same bytes write() put in the file.
                ShadowMediaExtractor.addTrack(uri, videoFormat(), videoSamples(name));
                ShadowMediaExtractor.addTrack(uri, audioFormat(), audioSamples(name));
            }
        }
    }

    /**
     * The audio samples of the named video: what its audio track holds.
     */
    public static byte[] audioSamples(String name) {
        byte[] samples = new byte[4000];
        for (int i = 0; i < samples.length; i++) {
            // The bytes depend on the file name, so each video's audio differs. For "beach.mp4",
            // byte 0 is 'b' (98) and byte 9 is 'b' plus 9, which is 107.
            samples[i] = (byte) (name.charAt(i % name.length()) + i);
        }
        return samples;
    }

    private static byte[] videoSamples(String name) {
        byte[] samples = new byte[6000];
        for (int i = 0; i < samples.length; i++) {
            // The formula differs from the audio one and the lengths differ (6000 against 4000),
            // so audio output can never equal the video bytes. Byte 0 of "beach.mp4" is 98 * 7 =
            // 686, stored as -82.
            samples[i] = (byte) (name.charAt(i % name.length()) * 7 - i);
        }
        return samples;
    }

    private static MediaFormat videoFormat() {
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180);
    }

    private static MediaFormat audioFormat() {
        return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    }

    private static void write(MediaMuxer muxer, int track, byte[] samples) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The whole track is one key-frame sample at offset 0 and time 0.
        info.set(0, samples.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        muxer.writeSampleData(track, ByteBuffer.wrap(samples), info);
    }

    /**
     * The view's TextureView gets its surface, as Android's renderer gives it once the view is on
     * screen (Robolectric draws no hardware layers).
     */
    public static void showSurface(View view, int textureId) {
        TextureView texture = view.findViewById(textureId);
        // The view must already have set its listener. The size matches the 320 by 180 video
        // format.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }
}
