/*
 * Shows the playback queue as a list with per-row selection, drag reordering, bulk delete and
 * save-as-playlist. loadPlayingList rebuilds items by matching each queue id against
 * DataHolderNew.listMusicAllSorted. The same list object is passed to the adapter and changed in
 * place before each notifyDataSetChanged. Four local broadcast receivers, registered in initViews,
 * keep the adapter's playing flag and highlighted index in step with playback; the owner must call
 * unregisterReceivers to remove them. Selecting any row enters selection mode, which swaps the
 * title, menu icon and action buttons, and exitSelectionMode restores them.
 */
package ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlayingListAdapter;
import app.adapter.PlayingListListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.Playlist;
import app.media.util.PlaybackController;
import com.alnolor.base.model.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import util.Logger;
import model.PlayingItem;
import util.DragCallback;

import java.util.ArrayList;

public class PlayingListView extends RelativeLayout {
    private App app;
    private TextView title;
    private RecyclerView recyclerView;
    private ImageView menuIcon;
    private TextView deleteButton;
    private TextViewExt playlistButton;
    private ItemTouchHelper itemTouchHelper;
    private PlayingListAdapter adapter;
    /**
     * Handed to the adapter once; loadPlayingList clears and refills it, and deletion removes from
     * it, but it is never replaced.
     */
    private ArrayList<PlayingItem> items = new ArrayList<>();

    public PlayingListView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Substitutes the row count for the "xxxxxx" placeholder in the title string, so 12 rows put
     * "12" in its place. Without a service instance the title is left unchanged.
     */
    private void updateTitle() {
        if (MediaPlaybackService.instance != null) {
            title.setText(getContext().getString(R.string.playing_list_title).replace("xxxxxx", "" + items.size()));
        }
    }

    /**
     * The views must be found before setupAdapter, because it wires their listeners and calls
     * loadPlayingList, which uses title and recyclerView. The receivers are registered after the
     * adapter exists.
     */
    private void initViews() {
        View v = RelativeLayout.inflate(getContext(), R.layout.view_playing_list, null);
        addView(v, new RelativeLayout.LayoutParams(-1, -1));
        app = (App) getContext().getApplicationContext();
        title = findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        title.setTypeface(BaseTypeface.getInstance().getMedium());
        recyclerView = findViewById(R.id.activity_playing_list_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        menuIcon = findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        deleteButton = findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        playlistButton = findViewById(R.id.activity_playing_list_actionbar_tvPlaylist);
        setupAdapter();
        // These action strings serve only as keys for LocalBroadcastManager, so only broadcasts
        // sent through it inside the app reach these receivers.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
    }

    /**
     * Clears the select-all icon, puts the count title back and shows the playlist button in place
     * of delete.
     */
    private void exitSelectionMode() {
        menuIcon.setImageDrawable(null);
        updateTitle();
        deleteButton.setVisibility(View.GONE);
        playlistButton.setVisibility(View.VISIBLE);
    }

    /**
     * Play and pause only flip the adapter's playing flag and redraw every row.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Next and previous re-read the queue position from the controller. Any exception, such as a
     * missing service or a null adapter, is swallowed and the old highlight stays.
     */
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception ignore) {
            }
        }
    };

    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * LocalBroadcastManager keeps every registered receiver, and through it this view, until it is
     * unregistered here.
     */
    public void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pauseReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(nextReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(previousReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the adapter and fills it through loadPlayingList, then sets up drag handling, the
     * delete button and the playlist button.
     */
    public void setupAdapter() {
        adapter = new PlayingListAdapter(getContext(), items, new PlayingListListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Rows can omit queue ids, so the row is mapped to its queue position for
                    // playback, while the adapter highlight uses the row itself.
                    PlaybackController.playAt(getContext(), toQueuePosition(position));
                    adapter.setPlayingIndex(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.log("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                // itemTouchHelper is assigned later in this method, but a drag can only start from
                // a user touch after setup has finished.
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onSelectClick(int position) {
                // Toggles the row, then scans for any remaining selection. Example: with one row
                // selected, tapping it again leaves none selected, so selection mode is exited.
                items.get(position).setSelected(!items.get(position).isSelected());
                adapter.notifyDataSetChanged();
                boolean exitSelectionMode = true;
                for (PlayingItem item : items) {
                    if (item.isSelected()) {
                        exitSelectionMode = false;
                        break;
                    }
                }
                if (!exitSelectionMode) {
                    menuIcon.setImageResource(R.drawable.playing_list_ic_unselected);
                    // In selection mode the menu icon selects every row, while tapping the title
                    // clears every selection and leaves the mode.
                    menuIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (PlayingItem item : items) {
                                item.setSelected(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    title.setText(getContext().getString(R.string.playing_list_unchecked));
                    title.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (PlayingItem item : items) {
                                item.setSelected(false);
                            }
                            adapter.notifyDataSetChanged();
                            exitSelectionMode();
                        }
                    });
                    deleteButton.setVisibility(View.VISIBLE);
                    playlistButton.setVisibility(View.GONE);
                } else {
                    exitSelectionMode();
                }
            }
        });
        loadPlayingList();
        DragCallback callback = new DragCallback(new DragCallback.DragListener() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                try {
                    // The controller queue is moved first, so the highlight comes from its updated
                    // position before the adapter row is moved to match.
                    PlaybackController.moveQueueItem(getContext(), fromPosition, toPosition);
                    adapter.setPlayingIndex(PlaybackController.getQueuePosition());
                    adapter.moveItem(fromPosition, toPosition);
                } catch (Exception e) {
                    Logger.log("error move item: " + e.getMessage());
                }
            }

            @Override
            public void onStateChanged(int state) {

            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The playing id is captured before any removal so its new index can be found
                    // afterwards.
                    long playingAudioId = PlaybackController.getQueue()[PlaybackController.getQueuePosition()];
                    // i advances only when nothing is removed, since removal shifts the next item
                    // into index i.
                    for (int i = 0; i < items.size(); ) {
                        if (items.get(i).isSelected()) {
                            items.remove(i);
                            continue;
                        }
                        i++;
                    }
                    // Example: queue [10, 20, 30] playing 20 with row 10 selected gives newQueue
                    // [20, 30] and currentPosition 0. If the playing song itself was deleted,
                    // currentPosition stays -1 and is passed on as is.
                    int currentPosition = -1;
                    if (items.size() > 0) {
                        long[] newQueue = new long[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            newQueue[i] = items.get(i).getAudioData().getId();
                            if (newQueue[i] == playingAudioId) {
                                currentPosition = i;
                            }
                        }
                        adapter.setPlayingIndex(currentPosition);
                        PlaybackController.setQueue(getContext(), newQueue, currentPosition);
                    } else {
                        long[] newQueue = new long[]{playingAudioId};
                        PlaybackController.setQueue(getContext(), newQueue, 0);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.log("error delete playinglist " + e.getMessage());
                }
                // Runs even after a failure, so the action bar always leaves selection mode.
                exitSelectionMode();
            }
        });
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        playlistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the layout's own buttons instead of AlertDialog buttons, so Done can reject
                // an empty name and keep the dialog open.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                View v = View.inflate(getContext(), R.layout.view_dialog_add, null);
                builder.setView(v);
                EditText input = v.findViewById(R.id.view_dialog_add_et);
                TextView btnCancel = v.findViewById(R.id.view_dialog_add_tvCancel);
                TextView btnOk = v.findViewById(R.id.view_dialog_add_tvOk);
                TextView title = v.findViewById(R.id.view_dialog_add_tvDone);
                title.setText("");
                btnOk.setText(getContext().getString(R.string.done));
                AlertDialog dialog = builder.create();
                dialog.show();

                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
                btnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(input.getText().toString())) {
                            Toast.makeText(getContext(), getContext().getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Playlist playlist = new Playlist();
                        playlist.setName(input.getText().toString());
                        // The id returned by the insert and the dao are set on the playlist before
                        // its songs are added.
                        playlist.id = app.database.playlistDao().insert(playlist);
                        playlist.dao = app.database.playlistDao();
                        Playlist.loadAllPlaylists(playlist.dao, getContext()).add(playlist);
                        // Every shown row goes into the playlist in the current row order,
                        // whatever its selection state.
                        long[] songs = new long[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            songs[i] = items.get(i).getAudioData().getId();
                        }
                        playlist.addSongs(songs);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        dialog.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_created_playlist) + " " + input.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Focuses the name field and forces the keyboard open; both dialog buttons hide it
                // again.
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * The queue position of a row: rows skip the queue ids that loadPlayingList doesn't find.
     */
    private int toQueuePosition(int row) {
        long[] queue = PlaybackController.getQueue();
        // shown counts only ids found in listMusicById, and the && short-circuit keeps unknown ids
        // from being counted. Example: queue [5, 7, 9] with 7 unknown and row 1: q=0 counts 5 as
        // row 0, q=1 is skipped, q=2 matches row 1 and returns 2.
        for (int q = 0, shown = 0; q < queue.length; q++) {
            if (DataHolderNew.listMusicById.containsKey(queue[q]) && shown++ == row) {
                return q;
            }
        }
        // If the row is past every known id, the row number is returned unchanged.
        return row;
    }

    /**
     * Each queue id is searched linearly in the sorted library. Ids not found there are left out,
     * and a duplicate id yields one row for each occurrence.
     */
    public void loadPlayingList() {
        try {
            items.clear();
            // Stays 0 when there is no service or queue, so the list then highlights and scrolls
            // to the first row.
            int currentPosition = 0;
            try {
                if (MediaPlaybackService.instance != null && PlaybackController.getQueue() != null) {
                    for (long id : PlaybackController.getQueue()) {
                        for (AudioData data : DataHolderNew.listMusicAllSorted) {
                            if (data.getId() == id) {
                                items.add(new PlayingItem(data, false));
                                break;
                            }
                        }
                    }
                    currentPosition = PlaybackController.getQueuePosition();
                    if (PlaybackController.isPlaying()) {
                        // The adapter already exists here, because setupAdapter assigns it before
                        // calling this method.
                        adapter.setPlaying(true);
                    } else {
                        adapter.setPlaying(false);
                    }
                }
            } catch (Exception e) {
                Logger.log("error gen current list audioData: " + e.getMessage());
            }
            updateTitle();
            adapter.setPlayingIndex(currentPosition);
            // Sets the adapter again on every load so the RecyclerView binds the refilled list
            // before scrolling to the current position.
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(currentPosition);
        } catch (Exception ignored) {
        }
    }
}
