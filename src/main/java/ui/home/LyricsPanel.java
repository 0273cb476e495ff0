/*
 * Shows the lyrics of the current track in a full-size inflated layout, with a bottom bar that
 * opens a custom web search and a lyrics editor. loadLyrics picks a track name, artist and path
 * from PlaybackController, or from app.currentAudio when either name is empty. It shows the
 * progress bar and asks MediaUtils2.fetchLyrics for text. The callback drops results whose title
 * no longer matches the current track and posts the rest to the main thread. sortMode, set by
 * setFL, hides the bottom bar and picks the no-lyrics message. The lyrics field keeps the last
 * shown text so the edit button can hand it to EditLyrics.
 */
package ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.media.util.LyricCallback;
import app.media.util.MediaUtils2;
import app.media.util.PlaybackController;
import app.popup.AppSettings;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.EditLyrics;
import com.ixvodex.media.activity.LyricsWebview;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import util.Logger;

public class LyricsPanel extends RelativeLayout {
    private LinearLayout bottomBar;
    private App app;
    /**
     * When true the bottom bar is hidden and the sort-specific no-lyrics message is used; setFL
     * changes it after construction.
     */
    private boolean sortMode = false;
    /**
     * Last lyrics shown, or empty when none were found; sent to EditLyrics as the "lyrics" extra.
     */
    private String lyrics = "";
    private TextViewExt lyricsText;
    private ProgressBar progressBar;

    public LyricsPanel(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Requires the application object to be App, since the fallback track data is read from
        // app.currentAudio.
        app = (App) getContext().getApplicationContext();
        View v = inflate(getContext(), R.layout.lyrics_panel, null);
        // -1 is MATCH_PARENT for both width and height, so the inflated layout fills the panel.
        addView(v, new LayoutParams(-1, -1));
        bottomBar = v.findViewById(R.id.lyrics_panel_bottom_bar);
        // During construction sortMode still holds its initial false, so this always shows the bar
        // here; setFL applies later changes.
        if (sortMode) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        lyricsText = v.findViewById(R.id.lyrics_panel_tvLyrics);
        progressBar = v.findViewById(R.id.lyrics_panel_pb);

        v.findViewById(R.id.lyrics_panel_bottom_bar_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        v.findViewById(R.id.lyrics_panel_bottom_bar_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), EditLyrics.class);
                    // The extra is added before the service check, but if no service instance
                    // exists the click returns without starting anything.
                    intent.putExtra("lyrics", lyrics);
                    if (MediaPlaybackService.instance == null) return;
                    intent.putExtra("artist", PlaybackController.getArtistName());
                    // Casting the context to Activity throws when the panel was not created with
                    // an Activity; that exception is caught and logged, so the click does nothing.
                    // Request code 2316 comes back to the host's onActivityResult.
                    intent.putExtra("trackname", PlaybackController.getTrackName());
                    ((Activity) getContext()).startActivityForResult(intent, 2316);
                } catch (Exception e) {
                    Logger.log("edit: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Prefills the query with the track name. The artist and track name sent with the search are
     * the ones read when the dialog opens, not when Find is pressed.
     */
    private void showSearchDialog() {
        String trackName = "";
        String artist = "";
        try {
            trackName = PlaybackController.getTrackName();
            artist = PlaybackController.getArtistName();
            // Falls back when either name is empty; if app.currentAudio is null the exception is
            // swallowed and whatever the controller returned is kept.
            if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(artist)) {
                trackName = app.currentAudio.getDisplayName();
                artist = app.currentAudio.getArtist();
            }
        } catch (Exception ignored) {
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.lyrics_panel_dialog, null);
            builder.setView(view);
            builder.setTitle("Custom Search Lyrics");
            AppCompatEditText editText = view.findViewById(R.id.lyrics_panel_dialog_et);
            try {
                editText.setText(trackName);
            } catch (Exception ignored) {
            }
            builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Effectively final copies are needed because the anonymous listener below captures
            // them.
            String finalArtist = artist;
            String finalTrackName = trackName;
            builder.setPositiveButton(getContext().getString(R.string.lyrics_panel_dialog_find), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String inputText = editText.getText().toString();
                    // An empty query shows a toast, but the dialog still closes, since AlertDialog
                    // buttons dismiss it after their listener runs.
                    if (TextUtils.isEmpty(inputText)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.lyrics_panel_dialog_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        Intent intent = new Intent(getContext(), LyricsWebview.class);
                        // "q" holds the user's edited text, while artist and trackname keep the
                        // values found when the dialog opened.
                        intent.putExtra("q", inputText);
                        intent.putExtra("artist", finalArtist);
                        intent.putExtra("trackname", finalTrackName);
                        ((Activity) getContext()).startActivityForResult(intent, 2315);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Back and outside taps cannot close the dialog; only Cancel or Find can.
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception ignore) {
        }
    }

    public void loadLyrics() {
        String trackName = "";
        String artist = "";
        String path = "";
        try {
            // Without a service instance all three values stay empty strings and the fetch is
            // still requested with them.
            if (MediaPlaybackService.instance != null) {
                trackName = PlaybackController.getTrackName();
                artist = PlaybackController.getArtistName();
                path = PlaybackController.getPath();
                if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(artist)) {
                    trackName = app.currentAudio.getDisplayName();
                    artist = app.currentAudio.getArtist();
                    path = app.currentAudio.getData();
                }
            }
        } catch (Exception ignore) {
        }

        // The old text is cleared and the spinner shown before the asynchronous fetch, so stale
        // lyrics never stay visible while loading.
        progressBar.setVisibility(View.VISIBLE);
        lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getFontSize());
        lyricsText.setText("");
        MediaUtils2.fetchLyrics(trackName, artist, path, new LyricCallback() {
            @Override
            public void onLyric(String title, String text) {
                // The busy flag is reset before the title check, so a discarded stale result still
                // releases it.
                MediaUtils2.lyricBusy = false;
                boolean isEqual = false;
                try {
                    // The title is compared against the same source loadLyrics used. The
                    // controller's name is used when its track name and artist are both non-empty,
                    // otherwise app.currentAudio's display name.
                    if (TextUtils.isEmpty(PlaybackController.getTrackName()) || TextUtils.isEmpty(PlaybackController.getArtistName())) { //đang đọc bằng app.currentAudio
                        // A null title throws here; the exception is caught and isEqual stays
                        // false, so the result is dropped. Example: the user skips from track A to
                        // B while A's fetch is pending; A's title does not equal B's name, so
                        // nothing is shown and the spinner waits for B's result.
                        if (title.equals(app.currentAudio.getDisplayName())) {
                            isEqual = true;
                        }
                    } else { // đang đọc bằng PlaybackController.getTrackName();
                        if (title.equals(PlaybackController.getTrackName())) {
                            isEqual = true;
                        }
                    }
                } catch (Exception ignore) {
                }
                if (!isEqual) {
                    Logger.log("khác nameId. không update lyrics");
                    return;
                }
                // The callback may run off the UI thread, and views can only be changed on the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            // A null text throws inside the try, leaving the spinner hidden and
                            // the previous empty text in place.
                            if (text.isEmpty()) {
                                lyrics = "";
                                if (sortMode) {
                                    lyricsText.setText(getContext().getString(R.string.lyrics_panel_no_lyrics_sort));
                                } else {
                                    lyricsText.setText(getContext().getString(R.string.lyrics_panel_no_lyrics));
                                }
                            } else {
                                lyrics = text;
                                // Adds one blank line above and below the lyrics as padding.
                                lyricsText.setText("\n" + text + "\n");
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the mode for the next empty-result message and updates the bar at once; a no-lyrics
     * message already on screen keeps its wording until lyrics are loaded again.
     */
    public void setFL(boolean front) {
        sortMode = front;
        if (bottomBar == null) return;
        if (sortMode) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
