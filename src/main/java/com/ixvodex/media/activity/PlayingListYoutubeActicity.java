/*
 * Shows the YouTube playing queue held by App and lets the user tap an entry to play it, drag
 * entries to reorder them, check and delete entries, and save the queue as a new YouTube playlist.
 * It also drives the player of the running OverlayServiceYoutube through its static instance.
 * playingItems mirrors app.getPlayingList() with a checked flag per entry, and moves and deletes
 * update both lists while keeping the app's current position and the adapter's highlight in step.
 * Player state changes arrive as PlaybackEvent messages on the main thread and refresh the play
 * icon and highlight. The activity needs a live overlay service with a player view, or it closes
 * as soon as it is created.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import com.alnolor.base.model.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.ScanSetting;
import app.data.Setting;

import util.Logger;
import lib.player.app.BaseActivity;
import core.media.ui.adapter.ItemListener;
import core.media.ui.adapter.PlayingListAdapter;
import util.DragCallback;
import core.media.ui.helper.PlaybackEvent;
import common.media.base.data.model.VideoInfo;
import core.media.ui.model.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingListYoutubeActicity extends BaseActivity {
    private App app;
    /**
     * Stays null if loading it in onCreate throws, and then the shuffle and repeat controls are
     * left unwired.
     */
    private Setting setting;
    private TextView titleText;

    private RecyclerView recyclerView;
    private PlayingListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Holds one entry per video of the app's playing list, in the same order, plus the checked
     * state used for multi-delete; indexes here must match the app list for drag and delete to
     * line up.
     */
    private ArrayList<PlaylistItem> playingItems = new ArrayList<>();

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView menuButton;
    private TextView deleteButton;
    private TextViewExt playlistButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    /**
     * Fills the string resource's "xxxxxx" placeholder with the queue size, so a five-item queue
     * shows the title with "5" in that spot.
     */
    private void updateTitle() {
        titleText.setText(getString(R.string.playing_list_title).replace("xxxxxx", app.getPlayingList().size() + ""));
    }

    /**
     * Leaves selection mode: the left button closes the screen again, the title shows the count,
     * and Delete is swapped back for the playlist button; called when the last check is cleared
     * and after a delete.
     */
    private void resetActionBar() {
        if (app.isDarkTheme()) {
            menuButton.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            menuButton.setImageResource(R.drawable.ic_close_dark_48dp);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitle();
        deleteButton.setVisibility(View.GONE);
        playlistButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        try {
            // A failure here is only logged, so setting may be null for the rest of onCreate.
            setting = Setting.getInstance(app.database.settingDao());
        } catch (Exception ex) {
            Logger.error("error get setting: " + ex.getMessage());
        }

        setContentView(R.layout.activity_playing_list);

        titleText = findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        recyclerView = findViewById(R.id.activity_playing_list_rcView);

        playButton = findViewById(R.id.activity_playing_list_controller_ivPlay);
        nextButton = findViewById(R.id.activity_playing_list_controller_ivNext);
        prevButton = findViewById(R.id.activity_playing_list_controller_ivPrev);
        menuButton = findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        deleteButton = findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        playlistButton = findViewById(R.id.activity_playing_list_actionbar_tvPlaylist);
        shuffleButton = findViewById(R.id.activity_playing_list_controller_ivShuffle);
        repeatButton = findViewById(R.id.activity_playing_list_controller_ivRepeat);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The overlay service is reached only through its static instance; without it or its
        // player view there is nothing to control, so the screen backs out before any list or
        // listener is set up.
        OverlayServiceYoutube service = null;
        if (OverlayServiceYoutube.instance != null) {
            service = OverlayServiceYoutube.instance;
        }

        if (service == null || service.playerView == null) {
            onBackPressed();
            return;
        }

        // Each entry starts unchecked.
        for (VideoInfo file : app.getPlayingList()) {
            playingItems.add(new PlaylistItem(file, false));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        // Selection state lives in playingItems, so the adapter and the action bar both read it
        // after each toggle.
        adapter = new PlayingListAdapter(context, playingItems, new ItemListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // App position is set first so the service, started below, picks up the tapped
                    // entry; starting an already running service delivers a fresh start command to
                    // it.
                    app.setCurrentPosition(position);
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent(context, OverlayServiceYoutube.class);
                    startService(intent);
                } catch (Exception e) {
                    Logger.error("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // itemTouchHelper is assigned later in onCreate, before any drag can begin, so
                // this lambda sees the attached helper.
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onCheckToggle(int position) {
                playingItems.get(position).setChecked(!playingItems.get(position).isChecked());
                adapter.notifyDataSetChanged();

                // The scan stops at the first checked entry; finding one switches the bar into
                // selection mode, where the left button checks every entry and tapping the title
                // clears every check and leaves the mode.
                boolean have = false;
                for (PlaylistItem item : playingItems) {
                    if (item.isChecked()) {
                        have = true;
                        if (app.isDarkTheme()) {
                            menuButton.setImageResource(R.drawable.playing_list_ic_unselected);
                        } else {
                            menuButton.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                        }
                        menuButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (PlaylistItem item : playingItems) {
                                    item.setChecked(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        titleText.setText(getString(R.string.playing_list_unchecked));
                        titleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (PlaylistItem item : playingItems) {
                                    item.setChecked(false);
                                }
                                adapter.notifyDataSetChanged();
                                resetActionBar();
                            }
                        });
                        deleteButton.setVisibility(View.VISIBLE);
                        playlistButton.setVisibility(View.GONE);
                        break;
                    }
                }
                // No entry checked after the toggle, so the normal bar comes back.
                if (!have) {
                    resetActionBar();
                }
            }
        });

        try {
            // Sets the starting play icon and the adapter's playing flag from the tracker's
            // current state; anything other than PLAYING shows the play icon.
            if (OverlayServiceYoutube.instance.playerView.getYouTubePlayerTracker().getState() == PlayerState.PLAYING) {
                playButton.setImageResource(R.drawable.ext_ic_media_pause);
                adapter.setPlaying(true);
            } else {
                playButton.setImageResource(R.drawable.ext_ic_media_play);
                adapter.setPlaying(false);
            }
        } catch (Exception e) {
            Logger.error("error gen current list audioData: " + e.getMessage());
        }

        updateTitle();
        // The highlight is set before the adapter is attached so the first layout already marks
        // the current entry, and the list is then scrolled to it.
        adapter.setCurrentPosition(app.getCurrentPosition());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(app.getCurrentPosition());

        DragCallback callback = new DragCallback(new DragCallback.DragListener() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                try {
                    int currentPosition = app.getCurrentPosition();
                    Logger.debug("old currentPosition: " + currentPosition);
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(app.getPlayingList(), i, i + 1);
                        }
                        if (currentPosition == fromPosition) {
                            currentPosition = toPosition;
                        } else if (currentPosition >= fromPosition && currentPosition <= toPosition) {
                            currentPosition--;
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(app.getPlayingList(), i, i - 1);
                        }
                        if (currentPosition == fromPosition) {
                            currentPosition = toPosition;
                        } else if (currentPosition >= toPosition && currentPosition <= fromPosition) {
                            currentPosition++;
                        }
                    }

                    Logger.info("new currentPosition: " + currentPosition);

                    app.setCurrentPosition(currentPosition);

                    adapter.setCurrentPosition(app.getCurrentPosition());
                    // playingItems is moved the same way as the app list so the two stay aligned,
                    // and notifyItemMoved animates just this step.
                    playingItems.add(toPosition, playingItems.remove(fromPosition));
                    adapter.notifyItemMoved(fromPosition, toPosition);
                } catch (Exception e) {
                    Logger.error("error move item: " + e.getMessage());
                }


            }

            @Override
            public void onSwiped(int position) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Captured before removal so the current video can be found again even if its
                    // own entry was deleted.
                    VideoInfo currentVideo = app.getCurrentVideo();
                    // The index only advances when nothing is removed, so neighbouring checked
                    // entries are all caught: with checks at 0 and 1, both are removed while i
                    // stays 0.
                    for (int i = 0; i < playingItems.size(); ) {
                        if (playingItems.get(i).isChecked()) {
                            playingItems.remove(i);
                        } else {
                            i++;
                        }
                    }

                    if (playingItems.size() > 0) {
                        int position = -1;
                        ArrayList<VideoInfo> videos = new ArrayList<>();
                        for (int i = 0; i < playingItems.size(); i++) {
                            videos.add(playingItems.get(i).getVideoInfo());
                            if (currentVideo.getId().equals(playingItems.get(i).getVideoInfo().getId())) {
                                position = i;
                            }
                        }
                        // When the current video survived, the app keeps it current at its new
                        // index; otherwise the first remaining entry becomes current.
                        if (position != -1) {
                            app.setPlayingList(videos, position);
                        } else {
                            app.setPlayingList(videos, 0);
                        }
                        adapter.setCurrentPosition(position);
                    } else {
                        ArrayList<VideoInfo> videos = new ArrayList<>();
                        videos.add(currentVideo);
                        app.setPlayingList(videos, 0);
                        adapter.setCurrentPosition(0);
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Logger.error("error delete playinglist " + e.getMessage());
                }
                // Runs even after a failure, so the bar always leaves selection mode.
                resetActionBar();
            }
        });

        // Attaching the helper is what makes DragCallback's moves reach onMove above.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only PLAYING and PAUSED are acted on; in any other tracker state the tap does
                // nothing.
                try {
                    if (OverlayServiceYoutube.instance != null) {
                        if (OverlayServiceYoutube.instance.playerView != null) {
                            if (OverlayServiceYoutube.instance.playerView.getYouTubePlayerTracker().getState() == PlayerState.PLAYING) {
                                OverlayServiceYoutube.instance.playerView.pause();
                            } else if (OverlayServiceYoutube.instance.playerView.getYouTubePlayerTracker().getState() == PlayerState.PAUSED) {
                                OverlayServiceYoutube.instance.playerView.play();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Goes straight to the static instance; if the service or its player view is
                    // gone, the exception lands in the catch and the tap has no effect.
                    OverlayServiceYoutube.instance.playerView.playNext();
                } catch (Exception e) {

                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OverlayServiceYoutube.instance.playerView.playPrevious();
                } catch (Exception e) {

                }
            }
        });

        if (setting != null) {
            // Mode 0 shows the normal icon; modes 1 and 2 share the random icon.
            switch (setting.shuffleMode) {
                case 0:
                    shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
                    break;
                case 1:
                case 2:
                    shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
                    break;
            }
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 0 and 1, and a stored 2 is also sent back to 0, so a click
                    // never sets 2.
                    switch (setting.shuffleMode) {
                        case 0:
                            shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
                            setting.setShuffleMode(1);
                            break;
                        case 1:
                        case 2:
                            shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
                            setting.setShuffleMode(0);
                            break;
                    }
                }
            });

            // Each of modes 0, 1 and 2 has its own icon: no loop, loop one and loop all.
            switch (setting.repeatMode) {
                case 0:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
                case 1:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case 2:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
            }
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles 0 to 1 to 2 and back to 0, updating the icon together with the stored
                    // mode.
                    switch (setting.repeatMode) {
                        case 0:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                            setting.setRepeatMode(1);
                            break;
                        case 1:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                            setting.setRepeatMode(2);
                            break;
                        case 2:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                            setting.setRepeatMode(0);
                            break;
                    }
                }
            });
        }

        // Only the light theme recolours the title and action texts with the app's text colour.
        if (app.isDarkTheme()) {
            menuButton.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            menuButton.setImageResource(R.drawable.ic_close_dark_48dp);
            titleText.setTextColor(app.getTextColor());
            deleteButton.setTextColor(app.getTextColor());
            playlistButton.setTextColor(app.getTextColor());
        }

        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a name dialog whose OK button saves the current queue order as a new
                // YouTube playlist.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // setCancelable(false) keeps the dialog from closing until Cancel or OK hides it.
                builder.setCancelable(false);
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.view_dialog_add, null);
                builder.setView(dialoglayout);
                final AlertDialog dialog = builder.create();

                final EditText editText = (EditText) dialoglayout.findViewById(R.id.view_dialog_add_et);
                TextView cancelButton = (TextView) dialoglayout.findViewById(R.id.view_dialog_add_tvCancel);
                TextView okButton = (TextView) dialoglayout.findViewById(R.id.view_dialog_add_tvOk);
                // Done is blanked and OK is relabelled with the done string, so OK does the
                // saving.
                TextView doneButton = dialoglayout.findViewById(R.id.view_dialog_add_tvDone);
                doneButton.setText("");
                okButton.setText(getString(R.string.done));

                TextViewExt dialogTitle = dialoglayout.findViewById(R.id.view_dialog_add_tvTitle);
                dialogTitle.setText(getString(R.string.play_list_add_youtube));

                dialog.show();

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden before dismissal, since it was forced open when
                        // the dialog appeared.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name only shows a toast, and the dialog stays open.
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            Toast.makeText(context, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                        } else {
                            ScanSetting playlist = new ScanSetting();
                            playlist.setName(editText.getText().toString());
                            playlist.setYoutube(true);
                            // The id returned by insert is stored on the object, and the dao is
                            // attached before the items are added through it.
                            playlist.id = app.database.playlistDao().insert(playlist);
                            playlist.dao = app.database.playlistDao();
                            // The new playlist is also added to the list ScanSetting.getList
                            // returns for this dao.
                            ScanSetting.getList(playlist.dao, context).add(playlist);
                            ArrayList<VideoInfo> mediaData = new ArrayList<>();
                            // Items are taken from playingItems, so the saved order is the order
                            // shown on screen, drags included.
                            for (PlaylistItem item : playingItems) {
                                mediaData.add(item.getVideoInfo());
                            }
                            playlist.addItems(context, mediaData);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                            Toast.makeText(context, getString(R.string.list_audio_library_popup_created_playlist) + " " + editText.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The text field gets focus first so the forced soft keyboard types into it.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // The base class gets every event first; only the YouTube player state change is handled
        // here.
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_youtube_player_state_change": {
                    // Any state other than PLAYING shows the play icon and clears the adapter's
                    // playing flag.
                    if (event.getState() == PlayerState.PLAYING) {
                        playButton.setImageResource(R.drawable.ext_ic_media_pause);
                        adapter.setPlaying(true);
                    } else {
                        playButton.setImageResource(R.drawable.ext_ic_media_play);
                        adapter.setPlaying(false);
                    }
                    // The highlight is re-read from the app on each state change, so a track
                    // change made by the service shows up here.
                    adapter.setCurrentPosition(app.getCurrentPosition());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
