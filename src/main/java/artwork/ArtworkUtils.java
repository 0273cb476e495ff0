package artwork;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import transform.ImageTransformation;

/**
 * Artwork of songs, albums and artists, the bundled default thumbnails and backgrounds, and the
 * guard that spaces out taps on playback controls.
 */
public final class ArtworkUtils {
    /**
     * Taps closer together than this to the last allowed one are dropped.
     */
    private static final long CLICK_INTERVAL_MS = 500;
    private static final int WIDGET_THUMBNAIL_SIZE = 256;
    /**
     * 0 until the first tap is let through; read and written only inside the synchronized
     * isClickAllowed().
     */
    private static long lastClickTime;

    private ArtworkUtils() {
    }

    /* ===================== Tap guard ===================== */

    /**
     * True when no tap was let through in the last CLICK_INTERVAL_MS, so rapid repeated taps on a
     * playback control act once.
     */
    public static synchronized boolean isClickAllowed() {
        // elapsedRealtime does not move when the wall clock is changed, so the interval holds
        // across clock changes.
        long now = SystemClock.elapsedRealtime();
        // A dropped tap does not restart the interval: taps at 0, 300 and 600 ms let the first and
        // the third through. The first tap always passes.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /* ===================== Models for Glide ===================== */

    /**
     * The album art that the media provider keeps for the audio with this id.
     */
    public static Uri getArtworkUri(long audioId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId)
                .buildUpon().appendPath("albumart").build();
    }

    /**
     * A bundled default thumbnail (files/source/thumbnail) chosen by the audio id, so one song
     * keeps the same one. The file does not exist when there are no thumbnails.
     */
    public static File getArtworkFile(long audioId) {
        // e.g. with 10 thumbnails, id 1234 picks the file at index 4, the same one on every call
        // while the folder is unchanged.
        return pick(thumbnailFiles(), (int) (Math.abs(audioId) % Integer.MAX_VALUE));
    }

    /**
     * A bundled default thumbnail chosen by the name of an album or artist.
     */
    public static File getDefaultArtFile(String name) {
        // Masking the sign bit keeps the index non-negative for names with a negative hashCode; a
        // null name picks the first file.
        return pick(thumbnailFiles(), name == null ? 0 : name.hashCode() & Integer.MAX_VALUE);
    }

    public static BitmapPool getBitmapPool() {
        return Glide.get(App.getInstance()).getBitmapPool();
    }

    /* ===================== Backgrounds ===================== */

    /**
     * The bundled and downloaded background images (files/source/bg), by name.
     */
    public static List<File> getThemeImageFiles() {
        return listFiles(new File(App.getInstance().getFilesDir(), "source/bg"));
    }

    /**
     * The path of a background image picked at random, or "" when there is none.
     */
    public static String getRandomBackground() {
        List<File> files = getThemeImageFiles();
        if (files.isEmpty()) {
            return "";
        }
        return files.get(new Random().nextInt(files.size())).getPath();
    }

    /* ===================== Loading into views ===================== */

    /**
     * The stored album art of the audio when it has one; else the provider's thumbnail of the
     * track (Android 10 and up) at sizePx; else the art by id.
     */
    public static void loadThumbnail(Context context, AudioData audio, ImageView view, int sizePx) {
        if (!TextUtils.isEmpty(audio.getAlbumArt())) {
            Glide.with(context).load(audio.getAlbumArt()).placeholder(R.drawable.ext_ic_song).into(view);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Any failure here, such as a missing file or a bad Uri, is swallowed, and the art
                // by id is loaded instead.
                Bitmap bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()),
                        new Size(sizePx, sizePx), null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Cancels a pending Glide load on the view, which could otherwise finish later
                    // and replace this bitmap.
                    Glide.with(context).clear(view);
                    view.setImageBitmap(bitmap);
                    return;
                }
            } catch (Exception ignore) {
            }
        }
        loadSongArtwork(context, audio.getId(), view, false);
    }

    /**
     * The album art of the song, else its default thumbnail; rounded when asked.
     */
    public static void loadSongArtwork(Context context, long songId, ImageView view, boolean rounded) {
        // The same options go to the error request, so the fallback gets the same placeholder and
        // rounding.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ext_ic_song);
        if (rounded) {
            options = options.transform(new ImageTransformation(getBitmapPool(), 0));
        }
        Glide.with(context)
                .load(getArtworkUri(songId))
                .apply(options)
                .error(Glide.with(context).load(getArtworkFile(songId)).apply(options))
                .into(view);
    }

    public static void applyDrawable(Drawable drawable, ImageView view) {
        view.setImageDrawable(drawable);
    }

    /**
     * The widget thumbnail: the middle square of the bitmap at WIDGET_THUMBNAIL_SIZE pixels at
     * most, with rounded corners.
     */
    public static Bitmap prepareThumbnail(Bitmap source) {
        // e.g. 800x600: side 600, crop from x 100, scaled to 256 px, corner radius 32. A 200 px
        // square is not enlarged: size stays 200.
        int side = Math.min(source.getWidth(), source.getHeight());
        int size = Math.min(side, WIDGET_THUMBNAIL_SIZE);
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, size, size), size / 8f, size / 8f, paint);
        return result;
    }

    /* ===================== Media session ===================== */

    public static PlaybackStateCompat buildPlaybackState(int state, long positionMs) {
        // Speed 1 only while playing, so controllers move the position forward only in that state.
        return new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, positionMs, state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build();
    }

    /* ===================== Files ===================== */

    private static List<File> thumbnailFiles() {
        return listFiles(new File(App.getInstance().getFilesDir(), "source/thumbnail"));
    }

    /**
     * Sorted by path, so an index keeps naming the same file while the folder is unchanged.
     * Subfolders are skipped, and a missing or unreadable folder gives an empty list.
     */
    private static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static File pick(List<File> files, int key) {
        if (files.isEmpty()) {
            // Callers always get a File, never null.
            return new File(App.getInstance().getFilesDir(), "source/thumbnail/none");
        }
        return files.get(key % files.size());
    }
}
