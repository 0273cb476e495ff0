/*
 * Shows the playback service's current queue as a list that can be reordered by dragging,
 * multi-selected for deletion, saved as a new playlist and driven with play, next, previous,
 * shuffle and repeat buttons. onCreate builds the items list by matching each queue id against
 * DataHolderNew.listMusicAllSorted, then wires the adapter, the drag helper and the button
 * listeners. Each edit is sent to PlaybackController and mirrored in the adapter's playing index.
 * Four local broadcast receivers, registered in onStart and removed in onStop, keep the play icon
 * and the highlighted row in step with the service. The action bar switches between a default mode
 * and a selection mode through onSelectClick and showDefaultActionBar.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.base.ThemeActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.adapter.PlayingListAdapter;
import app.adapter.PlayingListListener;
import app.data.Playlist;
import app.data.Setting;
import util.Logger;
import app.media.util.PlaybackController;
import model.PlayingItem;
import artwork.ArtworkUtils;
import util.DragCallback;

import com.alnolor.base.model.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.ArrayList;

public class PlayingListActicity extends ThemeActivity {

    private ImageView menuLeftButton;
    private TextView deleteText;
    private TextViewExt addPlaylistText;
    private TextView titleText;
    private RecyclerView recyclerView;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    private App app;
    private Setting settings;

    /**
     * Handed to the adapter when it is built and edited in place by the select, delete and drag
     * handlers, each of which then notifies the adapter.
     */
    private ArrayList<PlayingItem> items = new ArrayList<>();
    private PlayingListAdapter adapter;

    /**
     * Assigned near the end of onCreate, after the adapter exists; the adapter's onDragStart
     * callback reads it, so drags depend on that assignment having run.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Handles the play broadcast by showing the pause icon and marking the adapter as playing; the
     * null checks let it run without effect if a view or the adapter is not set.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playButton != null)
                playButton.setImageResource(R.drawable.ext_ic_media_pause);
            if (adapter != null) {
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Mirror of playReceiver for the pause broadcast: shows the play icon and clears the adapter's
     * playing flag.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playButton != null)
                playButton.setImageResource(R.drawable.ext_ic_media_play);
            if (adapter != null) {
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Re-reads the queue position from PlaybackController so the highlighted row follows the track
     * change; any exception is swallowed and leaves the list as it was.
     */
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Same refresh as nextReceiver, for the previous broadcast.
     */
    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();

        // A failure here is only logged; settings then stays null and the whole shuffle and repeat
        // setup further down is skipped.
        try {
            settings = Setting.getInstance(app.database.settingDao());
        } catch (Exception e) {
            Logger.error("error get setting: " + e.getMessage());
        }

        setContentView(R.layout.activity_playing_list);

        // init view
        titleText = (TextView) findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        // set font
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());

        recyclerView = (RecyclerView) findViewById(R.id.activity_playing_list_rcView);
        playButton = (ImageView) findViewById(R.id.activity_playing_list_controller_ivPlay);
        nextButton = (ImageView) findViewById(R.id.activity_playing_list_controller_ivNext);
        prevButton = (ImageView) findViewById(R.id.activity_playing_list_controller_ivPrev);

        menuLeftButton = (ImageView) findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        deleteText = (TextView) findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        addPlaylistText = (TextViewExt) findViewById(R.id.activity_playing_list_actionbar_tvPlaylist);
        shuffleButton = (ImageView) findViewById(R.id.activity_playing_list_controller_ivShuffle);
        repeatButton = (ImageView) findViewById(R.id.activity_playing_list_controller_ivRepeat);

        menuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        // adapter
        adapter = new PlayingListAdapter(activity, items, new PlayingListListener() {
            // Starts playback at the tapped index and highlights that row at once instead of
            // waiting for a broadcast.
            @Override
            public void onItemClick(final int position) {
                try {
                    PlaybackController.playAt(PlayingListActicity.this, position);
                    adapter.setPlayingIndex(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.error("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                // Lets the adapter begin a drag through the shared ItemTouchHelper.
                itemTouchHelper.startDrag(viewHolder);
            }

            // Toggles the tapped item's selection, then scans the list: the first selected item
            // found switches the action bar into selection mode and returns. If none is selected,
            // the default bar is restored. Example: selecting one row of three enters selection
            // mode; tapping the same row again leaves none selected and falls through to
            // showDefaultActionBar.
            @Override
            public void onSelectClick(int position) {
                items.get(position).setSelected(!items.get(position).isSelected());
                adapter.notifyDataSetChanged();

                for (PlayingItem item : items) {
                    if (item.isSelected()) {
                        // change icon
                        menuLeftButton.setImageResource(R.drawable.playing_list_ic_unselected);
                        // In selection mode the left button selects every item instead of closing
                        // the screen; showDefaultActionBar puts the close action back.
                        menuLeftButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (PlayingItem item : items) {
                                            item.setSelected(true);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        // The title becomes a tap target that clears every selection and returns
                        // to the default bar.
                        titleText
                                .setText(getString(R.string.playing_list_unchecked));
                        titleText
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (PlayingItem item : items) {
                                            item.setSelected(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // reget default actionbar
                                        showDefaultActionBar();
                                    }
                                });
                        // delete button appear
                        deleteText.setVisibility(View.VISIBLE);
                        addPlaylistText.setVisibility(View.GONE);
                        // Returning after the first hit sets the bar up once, however many items
                        // are selected.
                        return;
                    }
                }

                // no item is selected
                // reget default actionbar
                showDefaultActionBar();
            }
        });

        // pos stays 0 when the service is not running or building the list fails, so the first row
        // is highlighted in that case.
        int pos = 0;
        try {
            // The queue is read only when a service instance exists; otherwise items stays empty
            // and no play icon is set here.
            if (MediaPlaybackService.instance != null) {
                // Each queue id is looked up linearly in the sorted library list. Ids with no
                // matching AudioData are skipped, so items can hold fewer entries than the queue.
                for (long id : PlaybackController.getQueue()) {
                    for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
                        if (audioData.getId() == id) {
                            items.add(new PlayingItem(audioData, false));
                            break;
                        }
                    }
                }
                pos = PlaybackController.getQueuePosition();
                // The initial play icon and adapter flag come from the service's current state,
                // because the receivers only report later changes.
                if (PlaybackController.isPlaying()) {
                    playButton.setImageResource(R.drawable.ext_ic_media_pause);
                    adapter.setPlaying(true);
                } else {
                    playButton.setImageResource(R.drawable.ext_ic_media_play);
                    adapter.setPlaying(false);
                }
            }
        } catch (Exception e) {
            Logger.error("error gen current list audioData: " + e.getMessage());
        }

        updateTitle();

        // The playing index is set before the adapter is attached, so the first bind already
        // highlights it; the scroll then brings that row into view.
        adapter.setPlayingIndex(pos);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(pos);

        // Each move is applied to the service queue first. The playing index is then read back
        // from the service before the adapter moves its row, so the highlight follows the current
        // track to its new slot.
        DragCallback callback = new DragCallback(new DragCallback.DragListener() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                try {
                    PlaybackController.moveQueueItem(PlayingListActicity.this, fromPosition, toPosition);
                    adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                    adapter.moveItem(fromPosition, toPosition);
                } catch (Exception e) {
                    Logger.error("error move item: " + e.getMessage());
                }
            }

            @Override
            public void onSwiped(int position) {

            }
        });

        // Deletes every selected item and rebuilds the service queue from what remains, keeping
        // the current track in it where possible.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current track's id is taken before any removal, because the queue position
                // indexes the list as it was before the delete.
                try {
                    // get id of current audio
                    long id = items
                            .get(PlaybackController
                                    .getQueuePosition())
                            .getAudioData().getId();

                    // Stepping i back after a removal checks again the element that shifted into
                    // slot i; without it, the second of two adjacent selected items would be
                    // skipped.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            items.remove(i);
                            i--;
                        }
                    }

                    // The remaining ids form the new queue, and newCurrent is the current track's
                    // new index. Example: ids [10,20,30] with 20 playing at index 1; deleting 10
                    // gives [20,30] and newCurrent 0. If the current track was itself deleted, no
                    // id matches and newCurrent keeps -1.
                    if (items.size() > 0) {
                        long[] newAudioIDs = new long[items.size()];
                        int newCurrent = -1;
                        for (int i = 0; i < items.size(); i++) {
                            newAudioIDs[i] = items.get(i).getAudioData().getId();
                            if (newAudioIDs[i] == id)
                                newCurrent = i;
                        }

                        adapter.setPlayingIndex(newCurrent);
                        // setQueue replaces the service queue with the remaining ids, passing
                        // newCurrent as its position argument.
                        PlaybackController.setQueue(PlayingListActicity.this, newAudioIDs, newCurrent);
                    } else {
                        // When every item was deleted, the queue is reset to the current track
                        // alone at position 0, while items stays empty.
                        long[] newAudioIDs = {id};
                        PlaybackController.setQueue(PlayingListActicity.this, newAudioIDs, 0);
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Logger.error("error delete playinglist " + e.getMessage());
                }
                // Runs whether or not the delete succeeded, which leaves selection mode and
                // refreshes the count in the title.
                showDefaultActionBar();
            }
        });

        // Attaching the helper to the list is what makes the onMove handler above receive drags.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Chooses pause or play from the service's current state; the icon is not changed here but
        // by the play and pause receivers.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.isPlaying()) {
                    PlaybackController.pause(PlayingListActicity.this);
                } else {
                    PlaybackController.play(PlayingListActicity.this);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is acted on only when ArtworkUtils.isClickAllowed returns true; otherwise
                // it does nothing. The same check guards the previous button.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(PlayingListActicity.this);
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playPrevious(PlayingListActicity.this);
                }
            }
        });

        // Shuffle and repeat are set up only when settings loaded; otherwise both buttons keep no
        // click listener.
        if (settings != null) {
            // shuffle button
            switch (settings.shuffleMode) {
                // Mode 0 shows the normal icon, while modes 1 and 2 share the random icon; any
                // other value leaves the icon unchanged.
                case 0:
                    shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
                    break;
                case 1:
                case 2:
                    shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
                    break;
            }
            // A tap moves mode 0 to 1, and mode 1 or 2 to 0. It saves the new mode in settings,
            // tells the service and refreshes the app widgets. An exception from the service call
            // is ignored, so the saved setting still changes.
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (settings.shuffleMode) {
                        case 0:
                            shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
                            settings.setShuffleMode(1);
                            Toast.makeText(activity
                                    , getString(R.string.player_toast_shuffle_all)
                                    , Toast.LENGTH_SHORT).show();
                            try {
                                PlaybackController.setShuffleMode(PlayingListActicity.this, 1);
                            } catch (Exception e) {
                            }
                            break;
                        case 1:
                        case 2:
                            shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
                            settings.setShuffleMode(0);
                            Toast.makeText(activity
                                    , getString(R.string.player_toast_shuffle_none)
                                    , Toast.LENGTH_SHORT).show();
                            try {
                                PlaybackController.setShuffleMode(PlayingListActicity.this, 0);
                            } catch (Exception e) {
                            }
                            break;
                    }
                    app.updateWidgets();
                }
            });

            // repeat button
            switch (settings.repeatMode) {
                // Each repeat mode 0, 1 and 2 has its own icon.
                case 2:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
                case 1:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case 0:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
            }
            // Taps cycle the repeat mode 0 to 1 to 2 and back to 0, updating the icon, the toast,
            // settings and the service together.
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (settings.repeatMode) {
                        case 2:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                            Toast.makeText(activity
                                    , getString(R.string.player_toast_repeat_none)
                                    , Toast.LENGTH_SHORT).show();
                            settings.setRepeatMode(0);
                            try {
                                PlaybackController.setRepeatMode(PlayingListActicity.this, 0);
                            } catch (Exception e) {
                            }
                            break;
                        case 1:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                            Toast.makeText(activity
                                    , getString(R.string.player_toast_repeat_all)
                                    , Toast.LENGTH_SHORT).show();
                            settings.setRepeatMode(2);
                            try {
                                PlaybackController.setRepeatMode(PlayingListActicity.this, 2);
                            } catch (Exception e) {
                            }
                            break;
                        case 0:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                            Toast.makeText(activity
                                    , getString(R.string.player_toast_repeat_one)
                                    , Toast.LENGTH_SHORT).show();
                            settings.setRepeatMode(1);
                            try {
                                PlaybackController.setRepeatMode(PlayingListActicity.this, 1);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
        }

        // The left button starts with the same close icon that showDefaultActionBar restores.
        menuLeftButton.setImageResource(R.drawable.ic_close_white_48dp);

        // Opens a dialog asking for a name and saves every item in the current list, selected or
        // not, as a new playlist.
        addPlaylistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(activity);

                // Not cancelable, so the dialog closes only through its cancel button or a done
                // tap with a non-empty name, each of which hides the keyboard first.
                builder.setCancelable(false);

                // load view
                View view = getLayoutInflater().inflate(R.layout.view_dialog_add, null);
                builder.setView(view);

                // find view
                final EditText et = (EditText) view.findViewById(R.id.view_dialog_add_et);
                final TextView ok = (TextView) view.findViewById(R.id.view_dialog_add_tvOk);
                final TextView cancel = (TextView) view.findViewById(R.id.view_dialog_add_tvCancel);
                TextView title = (TextView) view.findViewById(R.id.view_dialog_add_tvDone);

                title.setText("");
                ok.setText(getString(R.string.done));

                final androidx.appcompat.app.AlertDialog dialog = builder.create();

                dialog.show();

                // set sự kiện
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(et.getWindowToken(), 0);

                        dialog.dismiss();
                    }
                });

                // An empty name only shows a toast and keeps the dialog open.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // check nếu tên rỗng
                        if (TextUtils.isEmpty(et.getText().toString())) {
                            Toast.makeText(activity,
                                    getString(R.string.play_list_add_et_null)
                                    , Toast.LENGTH_SHORT).show();
                        } else {
                            Playlist playlist = new Playlist();
                            playlist.setName(et.getText().toString());

                            // The id returned by the insert is stored on the playlist before
                            // addSongs runs.
                            playlist.id = app.database.playlistDao().insert(playlist);

                            // The new playlist is also appended to the list returned by
                            // loadAllPlaylists; the assignment inside the call sets its dao at the
                            // same time.
                            Playlist.loadAllPlaylists(
                                            playlist.dao = app.database.playlistDao(), activity)
                                    .add(playlist);

                            // Ids are collected in the list's current order, including any
                            // reordering made by dragging.
                            long ids[] = new long[items.size()];
                            for (int i = 0; i < items.size(); i++) {
                                ids[i] = items.get(i).getAudioData().getId();
                            }
                            playlist.addSongs(ids);

                            ((InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(et.getWindowToken(), 0);

                            dialog.dismiss();

                            Toast.makeText(activity, getString(R.string.list_audio_library_popup_created_playlist)
                                    + " " + et.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Focus goes to the name field and the keyboard is forced open right after the
                // dialog is shown.
                et.requestFocus();
                ((InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * Replaces the xxxxxx token in the title string with the item count; with 12 items, 12 takes
     * its place.
     */
    private void updateTitle() {
        titleText.setText(getString(R.string.playing_list_title).replace("xxxxxx", "" + items.size()));
    }

    /**
     * Restores the default bar: close icon and back action on the left, count in the title, delete
     * hidden and add-playlist shown.
     */
    private void showDefaultActionBar() {
        menuLeftButton.setImageResource(R.drawable.ic_close_white_48dp);
        menuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitle();
        deleteText.setVisibility(View.GONE);
        addPlaylistText.setVisibility(View.VISIBLE);
    }

    /**
     * Receivers are registered through LocalBroadcastManager, so only broadcasts sent through that
     * manager in this process reach them. Because onStop unregisters them, the list is not
     * refreshed while the screen is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception while unregistering is ignored.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(nextReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(previousReceiver);
        } catch (Exception e) {
        }
    }
}
