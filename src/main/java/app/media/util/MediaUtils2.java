/*
 * Drives three features for the playback service: the media-session foreground notification, an
 * FFT spectrum from an audio Visualizer, and lyric lookup. updateNotification chooses artwork from
 * the album-art path, the system thumbnail or the track id, and the artwork paths lead to
 * showNotification; a missing track or a failure there leads to showFallbackNotification, and both
 * use notification id 22100. initVisualizer fills the static visualizer, waveform and fftData that
 * captureFft reads, and releaseVisualizer rebuilds them. fetchLyrics works on AppExecutor through
 * files beside the track, then a cached file from lyricFile, then the web chain in searchLyrics,
 * and reports through LyricCallback.
 */
package app.media.util;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Size;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.alnolor.base.model.Settings;

import artwork.ArtworkUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import util.AppExecutor;
import util.FileUtils;
import util.Logger;
import org.jsoup.Jsoup;
import lrc.LrcParser;
import androidx.media.app.NotificationCompat.MediaStyle;
import org.jsoup.nodes.Element;
import app.billing.ScreenSize;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MediaUtils2 {
    /**
     * Visualizer state shared by initVisualizer, captureFft and computeSpectrum; waveform holds
     * one capture of captureSize bytes and fftData holds half as many.
     */
    private static Visualizer visualizer;
    private static byte[] waveform;
    private static float[] magnitudes;
    private static byte[] fftData;
    /**
     * Set by fetchLyrics when a fetch starts; while it is true, a request for the same title as
     * lastLyricTitle returns at once.
     */
    public static boolean lyricBusy=false;
    private static String lastLyricTitle;
    /**
     * Reads fftData as interleaved real and imaginary byte pairs, so a 256-byte fftData gives 256
     * / 2 - 1 = 127 bins; magnitudes is reallocated only when that bin count changes.
     */
    private static void computeSpectrum(int count, float[] output) {
        int binCount = fftData.length / 2 - 1;
        if (magnitudes == null || magnitudes.length != binCount) {
            magnitudes = new float[binCount];
        }

        int i;
        for(i = 0; i < binCount; ++i) {
            float real = (float)fftData[i * 2];
            float imag = (float)fftData[i * 2 + 1];
            // Squared magnitude in decibels, for example real 3 and imaginary 4 give 25 and 20 *
            // log10(25), about 27.96.
            magnitudes[i] = toDecibels(real * real + imag * imag);
        }

        // Spreads the bins over count outputs with index = binCount * i / count; with 127 bins and
        // 32 outputs, i = 5 reads bin 19. Because i < count, the index stays below binCount.
        for(i = 0; i < count; ++i) {
            float position = 1.0F * (float)i;
            float index = (float)binCount * position / (float)count;
            output[i] = magnitudes[(int)index] / 76.0F;
        }

    }

    /**
     * Publishes the track metadata and play or pause state to the session, then builds the
     * media-style notification and starts the service in the foreground with it; a null input does
     * nothing.
     */
    @SuppressLint({"WrongConstant"})
    private static void showNotification(MediaPlaybackService service, MediaSessionCompat mediaSession, Bitmap bitmap, AudioData input) {
        if (input == null) {
            return;
        }
        try {
            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, input.getDisplayName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, input.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, input.getAlbum())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, input.getDisplayName())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, input.getDuration());

            // A recycled bitmap is left out of both the metadata and the large icon, so the
            // notification shows no art.
            if (bitmap != null && !bitmap.isRecycled()) {
                metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
            }

            MediaMetadataCompat metadata = metaBuilder.build();
            mediaSession.setMetadata(metadata);

            // Update playback state with proper position
            long position = 0;
            // If the service cannot report a position, the state is published at position 0.
            try {
                position = service.getCurrentPosition();
            } catch (Exception e) {
                // keep 0 as position
            }

            // The session state follows isPlaying, which also chooses the play or pause icon and
            // label below.
            if (service.isPlaying()) {
                mediaSession.setPlaybackState(ArtworkUtils.buildPlaybackState(
                        PlaybackStateCompat.STATE_PLAYING,
                        position
                ));
            } else {
                mediaSession.setPlaybackState(ArtworkUtils.buildPlaybackState(
                        PlaybackStateCompat.STATE_PAUSED,
                        position
                ));
            }

            // Tapping the notification opens MainActivityNew in a new task.
            Intent intent = new Intent(service.getApplicationContext(), MainActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, intent, 0);

            // All four broadcasts use request code 0, but their actions differ, so each one gets
            // its own PendingIntent.
            PendingIntent prevPending = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.previous"), 0);
            PendingIntent playPausePending = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.togglepause"), 0);
            PendingIntent nextPending = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.next"), 0);
            PendingIntent closePending = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.closeaction"), 0);

            // The channel id is the app_name string, the same id the channel below is created
            // with. Visibility 1 is public, and the compact view shows actions 0 to 2, which are
            // previous, play/pause and next; close shows only in the expanded view.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service,
                    service.getString(R.string.app_name))
                    .setVisibility(1)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ext_ic_song)
                    .addAction(R.drawable.new_notification_ic_prev, "Previous", prevPending)
                    .addAction(service.isPlaying() ? R.drawable.new_notification_ic_pause : R.drawable.new_notification_ic_play, service.isPlaying() ? "Pause" : "Play", playPausePending)
                    .addAction(R.drawable.new_notification_ic_next, "Next", nextPending)
                    .addAction(R.drawable.new_notification_ic_close, "Close", closePending)
                    .setStyle(
                            new MediaStyle()
                                    .setShowActionsInCompactView(0, 1, 2)
                                    .setShowCancelButton(true)
                                    .setMediaSession(mediaSession.getSessionToken())
                    )
                    .setLargeIcon(bitmap != null && !bitmap.isRecycled() ? bitmap : null)
                    .setContentTitle(service.getNotificationTitle())
                    .setContentText(service.getNotificationText())
                    .setContentIntent(pendingIntent);

            // The channel is created on every call with the same id, with no sound and no badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MIN;
                String description = service.getString(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(service.getString(R.string.app_name), description, importance);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                notificationChannel.setDescription(description);

                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = builder.build();
            // Replaces any flags the builder set with FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.when = System.currentTimeMillis();

            // Uses id 22100, the same as the fallback, so either notification replaces the other.
            service.startForeground(22100, notification);

        } catch (Exception e) {
            // Any exception still leads to a foreground notification, through the fallback.
            showFallbackNotification(service);
        }
    }

    /**
     * Loads artwork by track id through Glide. A recycled bitmap produces no notification from
     * this path; a track without artwork gets the notification without art.
     */
    private static void loadArtAndNotify(
            MediaPlaybackService service,
            MediaSessionCompat session,
            AudioData input
    ) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap b, Transition<? super Bitmap> t) {
                if (b != null && !b.isRecycled()) {
                    showNotification(service, session, b, input);
                }
            }
            @Override
            public void onLoadFailed(Drawable d) {
                showNotification(service, session, null, input);
            }
            @Override
            public void onLoadCleared(Drawable d) {}
        };

        // Glide is tied to the service; the URI comes from ArtworkUtils for the track id.
        com.bumptech.glide.Glide.with(service)
                .asBitmap()
                .load(ArtworkUtils.getArtworkUri(input.getId()))
                .into(target);
    }


    /**
     * Ends by calling initVisualizer, so the visualizer is rebuilt on the current audio session
     * id, or left null if that fails.
     */
    public static void releaseVisualizer() {
        Logger.debug("------------- genNewVS");
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        initVisualizer();
    }

    /**
     * A title equal to lastLyricTitle returns while lyricBusy is set; the try blocks catch the
     * exception a null title would raise in equals.
     */
    public static void fetchLyrics(final String title, final String artist, final String path, final LyricCallback callback) {
        if(lyricBusy){
            try {
                if(title.equals(lastLyricTitle)) return;
            }catch (Exception ignore){}
        }
        lyricBusy = true;
        try {
            lastLyricTitle = title;
        }catch (Exception ignore){}
        // The search runs on an AppExecutor task, so the callback is invoked there and not on the
        // caller's thread.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String lyric = "";
                try {
                    // Swaps the extension, so /music/song.mp3 becomes /music/song.txt; a path with
                    // no dot makes substring throw, which is caught and moves on to step 2.
                    String filePath = path.substring(0, path.lastIndexOf(".")) + ".txt";
                    lyric = FileUtils.readFile(new File(filePath));
                    if (TextUtils.isEmpty(lyric)) {
                        // fall back to an .lrc file next to the track
                        String lrcPath = path.substring(0, path.lastIndexOf(".")) + ".lrc";
                        lyric = FileUtils.readFile(new File(lrcPath));
                        // The lines from LrcParser are joined with newlines and no trailing
                        // newline.
                        BufferedReader reader = new BufferedReader(new StringReader(lyric));
                        try {
                            String[] lines = LrcParser.parse(reader).getLines();
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < lines.length; i++) {
                                if (i != 0) {
                                    buffer.append("\n");
                                }
                                buffer.append(lines[i]);
                            }
                            lyric = buffer.toString();
                        } catch (IOException ignore) {
                        }
                    }
                } catch (Exception e) {
                    Logger.error("error lấy lyric từ file có sẵn: " + e.getMessage());
                }
                // Step 1 succeeded with a file beside the track, so no further step runs.
                if (!TextUtils.isEmpty(lyric)) {
                    if (callback != null) {
                        Logger.debug("lyric step 1");
                        callback.onLyric(title, lyric);
                    }
                    return;
                }
                Logger.warn("lyric step 1 fail");
                try {
                    if (TextUtils.isEmpty(lyric)) {
                        // Step 2 reads the cached copy that searchLyrics writes through lyricFile.
                        lyric = FileUtils.readFile(lyricFile(App.getInstance(), title, artist));
                    }
                } catch (Exception e) {
                    Logger.error("error lấy lyric từ file trong app: " + e.getMessage());
                }
                if (!TextUtils.isEmpty(lyric)) {
                    if (callback != null) {
                        Logger.debug("lyric step 2");
                        callback.onLyric(title, lyric);
                    }
                    return;
                }
                Logger.warn("lyric step 2 fail");

                // The web search needs a title; with no title the callback gets the empty lyric.
                if (!TextUtils.isEmpty(title))
                    MediaUtils2.searchLyrics(App.getInstance(), callback, title, artist, -1);
                else if (callback != null)
                    callback.onLyric(title, lyric);
            }
        });
    }

    /**
     * Needs a successful initVisualizer, because it reads the visualizer directly. Copies the
     * first half of the capture, waveform.length / 2 bytes, which is exactly the size of fftData,
     * and converts it into spectrum.
     */
    public static void captureFft(float[] spectrum) {
        visualizer.getFft(waveform);
        System.arraycopy(waveform, 0, fftData, 0, waveform.length / 2);
        computeSpectrum(spectrum.length, spectrum);
    }

    /**
     * Does nothing when a visualizer already exists. On any failure it releases a half-built
     * instance and leaves visualizer null.
     */
    public static void initVisualizer() {
        if (visualizer == null) {
            try {
                visualizer = new Visualizer(PlaybackController.getAudioSessionId());
                // getCaptureSizeRange gives the minimum and maximum sizes; the maximum is capped
                // at 512, and fftData is half of the chosen size.
                int maxCaptureSize = Visualizer.getCaptureSizeRange()[1];
                int captureSize = Math.min(maxCaptureSize, 512);
                visualizer.setCaptureSize(captureSize);
                waveform = new byte[captureSize];
                fftData = new byte[waveform.length / 2];
                visualizer.setEnabled(true);
            } catch (Exception e) {
                if (visualizer != null) {
                    visualizer.setEnabled(false);
                    visualizer.release();
                }

                visualizer = null;
                Logger.error("getVisualizer " + e.getMessage());
            }
        }

    }

    /**
     * Zero maps to 0 so that log10(0), which is negative infinity, never reaches the spectrum.
     */
    private static float toDecibels(float value) {
        return value == 0.0F ? 0.0F : (float)(Math.log10(value) * 20.0D);
    }

    /**
     * Builds files/lyrics/"title - artist.txt" and rejects any name whose canonical path leaves
     * that folder; a title of ../x resolves to files/x - artist.txt and throws IOException.
     */
    private static File lyricFile(Context context, String title, String artist) throws IOException {
        File dir = new File(context.getFilesDir(), "lyrics");
        File file = new File(dir, title + " - " + artist + ".txt");
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid lyric file name: " + file.getName());
        }
        return file;
    }

    /**
     * source is the site to ask: -1 Google, 0 fandom, 1 azlyrics, 2 tkaraoke. Any other value ends
     * the chain by reporting an empty lyric. Each failure recurses to the next source, so the
     * depth is bounded at five calls. Each success reports to callback and then caches the result
     * with lyricFile.
     */
    private static void searchLyrics(final Context context, final LyricCallback callback, final String title, final String artist, final int source) {
        String normalizedTitle = FileUtils.normalize(title, false, true);
        String normalizedArtist = FileUtils.normalize(artist, false, true);

        Logger.info("parse web: " + title + " - " + artist);

        String urlSearch;
        // Only the title is sent to Google. If the page has no element with data-lyricid, first()
        // returns null and the exception sends the search on to source 0.
        if (source == -1) {
            try {
                normalizedTitle = normalizedTitle.replaceAll(" ", "%20");
                // Each source host is read from Settings, with the given URL as its default.
                urlSearch = Settings.getInstance().get("pref_key_lyrics_google_host", "https://www.google.com") + "/search?q=lyrics%20" + normalizedTitle;
                Logger.debug("urlSearch " + urlSearch);

                Element doc = Jsoup.connect(urlSearch)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36")
                                .timeout(5000)
                                .get();
                ArrayList<Element> lyricSpans = doc.getElementsByTag("body").first()
                        .select("[data-lyricid]").first()
                        .getElementsByTag("span");

                StringBuffer sb = new StringBuffer();
                // Each span's inner HTML becomes one line, followed by a newline.
                for (Element ele : lyricSpans){
                    sb.append(ele.html());
                    sb.append("\n");
                }
                String lyric = sb.toString();

                Logger.info("lyric step google");
                if (callback != null) {
                    callback.onLyric(title, lyric);
                }

                try {
                    FileUtils.writeFile(lyricFile(context, title, artist), lyric);
                } catch (Exception e1) {
                    Logger.error("error write lyric file: " + e1.getMessage());
                }
            } catch (Exception e) {
                Logger.error("error lyrics google " + e.getMessage());
                searchLyrics(context, callback, title, artist, 0);
            }

        } else if (source == 0) {
            try {
                // The fandom API is asked for XML by artist and song with spaces as plus signs;
                // the text "Not found" moves on to source 1.
                urlSearch = Settings.getInstance().get("pref_key_lyrics_fandom_host", "https://lyrics.fandom.com") + "/api.php?action=lyrics&artist=" + normalizedArtist.replaceAll(" ", "+") + "&song=" + normalizedTitle.replaceAll(" ", "+") + "&fmt=xml";
                Logger.debug("urlSearch " + urlSearch);
                Element doc = Jsoup.connect(urlSearch).timeout(5000).get();
                if (doc.getElementsByTag("LyricsResult").first().getElementsByTag("lyrics").first().html().equals("Not found")) {
                    searchLyrics(context, callback, title, artist, 1);
                    return;
                }
                // The result names a page URL, and a second request fetches the lyricbox from that
                // page, which is then converted from HTML to text.
                urlSearch = doc.getElementsByTag("LyricsResult").first().getElementsByTag("url").first().html();
                Logger.debug("urlParse " + urlSearch);
                doc = Jsoup.connect(urlSearch).timeout(5000).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36").get();
                String lyric = Html.fromHtml(doc.getElementsByTag("body").first().getElementById("mw-content-text").getElementsByClass("lyricbox").first().html()).toString();

                Logger.info("lyric step 3");
                if (callback != null) {
                    callback.onLyric(title, lyric);
                }

                try {
                    FileUtils.writeFile(lyricFile(context, title, artist), lyric);
                } catch (Exception e1) {
                    Logger.error("error write lyric file: " + e1.getMessage());
                }
            } catch (Exception e) {
                Logger.error("error parse lyric fandom: " + e.getMessage());
                searchLyrics(context, callback, title, artist, 1);
            }

        } else if (source == 1) {
            try {
                // azlyrics is searched by title only; the artist is matched against the second
                // bold text of each result row.
                urlSearch = Settings.getInstance().get("pref_key_lyrics_azlyrics_host", "https://search.azlyrics.com") + "/search.php?q=" + normalizedTitle.replaceAll(" ", "+");
                Logger.debug("urlSearch " + urlSearch);
                ArrayList<Element> panels
                        = Jsoup.connect(urlSearch).timeout(5000).get()
                        .getElementsByTag("body").first()
                        .getElementsByClass("container main-page").first()
                        .getElementsByClass("row").first()
                        .getElementsByClass("col-xs-12 col-sm-10 col-sm-offset-1 col-md-8 col-md-offset-2 text-center").first()
                        .getElementsByClass("panel");

                String urlParse = "";
                for (Element panel : panels) { // list panel
                    try {
                        for (Element row : panel.getElementsByTag("tbody").first().getElementsByTag("tr")) { // list tr
                            try {
                                Element td = row.getElementsByClass("text-left visitedlyr").first();
                                try {
                                    String s = FileUtils.normalize(td.getElementsByTag("b").get(1).html(),false, true);
                                    // An empty artist takes the first row, and otherwise either
                                    // name may contain the other. The break leaves only the row
                                    // loop, so later panels are still scanned and a later match
                                    // replaces urlParse.
                                    if (normalizedArtist.isEmpty() || s.contains(normalizedArtist) || normalizedArtist.contains(s)) {
                                        urlParse = row.getElementsByClass("text-left visitedlyr").first().getElementsByTag("a").first().attr("href");
                                        break;
                                    }

                                } catch (Exception e1) {
                                }
                            } catch (Exception e1) {
                            }
                        }
                    } catch (Exception e1) {
                    }
                }
                // No row matched in any panel, so the search moves on to source 2.
                if (urlParse.isEmpty()) {
                    searchLyrics(context, callback, title, artist, 2);
                    return;
                }

                Logger.warn("urlParse " + urlParse);
                Element lyric = Jsoup.connect(urlParse).timeout(5000).get()
                        .getElementsByTag("body").first()
                        .getElementsByClass("container main-page").first()
                        .getElementsByClass("row").first()
                        .getElementsByClass("col-xs-12 col-lg-8 text-center").first();

                // Keeps the class-less div elements inside the lyric column and converts their
                // HTML to text.
                String txt = Html.fromHtml(lyric.getElementsByTag("div").select("*:not([class])").select("div").toString()).toString();

                Logger.info("lyric step 4");
                if (callback != null) {
                    callback.onLyric(title, txt);
                }

                try {
                    FileUtils.writeFile(lyricFile(context, title, artist), txt);
                } catch (Exception e1) {
                    Logger.error("error write lyric file: " + e1.getMessage());
                }
            } catch (Exception e) {
                Logger.error("error pase azlyrics.com: " + e.getMessage());
                searchLyrics(context, callback, title, artist, 2);
            }

        } else if (source == 2) {
            try {
                // tkaraoke is searched with the title's spaces replaced by hyphens.
                urlSearch = Settings.getInstance().get("pref_key_lyrics_tkaraoke_host", "https://lyric.tkaraoke.com") + "/s.tim?q=" + normalizedTitle.replaceAll(" ", "-") + "&t=11";
                Logger.debug("urlSearch " + urlSearch);
                ArrayList<Element> divList = Jsoup.connect(urlSearch).timeout(5000).get()
                        .getElementsByTag("body").first()
                        .getElementById("form1")
                        .getElementsByClass("container-fluid").first()
                        .getElementsByClass("row div-content-page").first()
                        .getElementsByClass("container div-content-master").first()
                        .getElementsByClass("row").first()
                        .getElementsByClass("col-md-8 col-sm-8 col-xs-12").first()
                        .getElementsByClass("div-wrapper-result").first()
                        .getElementsByClass("div-result-item");

                String urlParse = "";
                for (Element div : divList) {
                    // The names to match are the result's author and each of its singers; a
                    // missing author or singer block is skipped.
                    ArrayList<String> author = new ArrayList<>();
                    try {
                        author.add(FileUtils.normalize(div.getElementsByClass("p-author").first().getElementsByTag("a").first().html(), false, true));
                    } catch (Exception ignore) {
                    }
                    try {
                        for (Element a : div.getElementsByClass("p-singer").first().getElementsByTag("a")) {
                            try {
                                author.add(FileUtils.normalize(a.html(), false, true));
                            } catch (Exception e) {
                                break;
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    for (String s : author) {
                        // The artist match works in either direction, and an empty artist accepts
                        // the first name found.
                        if (normalizedArtist.isEmpty() || normalizedArtist.contains(s) || s.contains(normalizedArtist)) {
                            urlParse = div.getElementsByClass("h4-title-song").first().getElementsByTag("a").first().attr("href");
                            break;
                        }
                    }
                    // Stops at the first result whose names matched.
                    if (!urlParse.isEmpty()) break;
                }
                if (urlParse.isEmpty()) {
                    searchLyrics(context, callback, title, artist, 3);
                    return;
                }

                // The href from the result is relative, so the host and a slash are put in front
                // of it.
                urlParse = Settings.getInstance().get("pref_key_lyrics_tkaraoke_host", "https://lyric.tkaraoke.com") + "/" + urlParse;
                Logger.warn("urlParse " + urlParse);
                Element container = Jsoup.connect(urlParse).timeout(5000).get()
                        .getElementsByTag("body").first()
                        .getElementById("form1")
                        .getElementById("panSongView")
                        .getElementsByClass("div-lyric").first()
                        .getElementsByClass("div-lyric-body").first()
                        .getElementsByClass("div-content-lyric").first();


                String lyric = Html.fromHtml(container.html()).toString();

                Logger.info("lyric step 5");
                if (callback != null) {
                    callback.onLyric(title, lyric);
                }

                try {
                    FileUtils.writeFile(lyricFile(context, title, artist), lyric);
                } catch (Exception e1) {
                    Logger.error("error write lyric file: " + e1.getMessage());
                }
            } catch (Exception e) {
                Logger.error("error pase tkaraoke " + e.getMessage());
                searchLyrics(context, callback, title, artist, 3);
            }

        } else if(callback!=null)
            callback.onLyric(title, "");
    }

    /**
     * Builds a bare notification with only a small icon so that the service still runs in the
     * foreground. On O and later it first creates the channel with the app_name id at minimum
     * importance.
     */
    private static void showFallbackNotification(MediaPlaybackService service) {

        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_MIN;
            String description = service.getString(R.string.app_name);
            String channel = App.getInstance().getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(service.getString(R.string.app_name), description, importance);
            notificationChannel.setDescription(channel);
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service,
                App.getInstance().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ext_ic_song) // small icon
                .setPriority(Notification.PRIORITY_MIN);

        service.startForeground(22100, builder.build());
    }

    /**
     * Looks up the current track in DataHolderNew.listMusicById; an unknown id gets the fallback
     * notification.
     */
    public static void updateNotification(
            MediaPlaybackService service,
            MediaSessionCompat session
    ) {
        AudioData input =
                DataHolderNew.listMusicById.get(service.getCurrentAudioId());

        if (input == null) {
            showFallbackNotification(service);
            return;
        }

        // No album art path: try the system thumbnail first
        if (TextUtils.isEmpty(input.getAlbumArt())) {
            // On Q and later the system thumbnail, requested at 256 by 256, is tried first and is
            // shown directly if it loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Bitmap thumb = ScreenSize.getContext()
                            .getContentResolver()
                            .loadThumbnail(
                                    Uri.parse(input.getUri()),
                                    new Size(256, 256),
                                    null
                            );
                    showNotification(service, session, thumb, input);
                    return;
                } catch (Exception e) {
                    // no thumbnail: load artwork by id
                    loadArtAndNotify(service, session, input);
                    return;
                }
            } else {
                // below Android Q: load artwork by id
                loadArtAndNotify(service, session, input);
                return;
            }
        }

        // Has albumArt path -> load from file
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {

            // If the album-art file fails to load, artwork is looked up by track id.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                loadArtAndNotify(service, session, input);
            }

            @Override
            public void onResourceReady(
                    Bitmap bitmap,
                    Transition<? super Bitmap> transition
            ) {
                showNotification(service, session, bitmap, input);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        };

        // The album-art path is cached on disk for both source and decoded data, and the memory
        // cache is skipped.
        com.bumptech.glide.Glide.with(service)
                .asBitmap()
                .load(input.getAlbumArt())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(target);
    }
}
