/*
 * The history tab reads the history on a background executor and posts the result to the UI
 * thread. There it refills the list the AudioListAdapter holds. A tap turns the history's numeric
 * ids into a playback list and records the current song in Setting. Touches on the list are first
 * offered to the HomeFragment, and pull-to-refresh reloads the list.
 */
package ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.AudioListAdapter;
import app.adapter.VideoItemClickListener;
import app.data.HistoryItem;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;
import util.AppExecutor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * History tab of the home screen: the songs played, newest first. A tap plays the history from
 * that entry on; the more button opens the history popup (delete one, clear all).
 */
public class HistoryPageView extends ListenerHostView {

    private RecyclerView recyclerView;
    private AudioListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextViewExt noDataView;
    private App app;
    /**
     * May be null; when it is null, touches go to the list as usual.
     */
    private HomeFragment touchHandler;

    /**
     * The adapter holds this list by reference, so it is only changed in place on the UI thread.
     */
    private ArrayList<HistoryItem> histories = new ArrayList<>();

    public HistoryPageView(Context context, HomeFragment touchHandler) {
        super(context);
        this.touchHandler = touchHandler;
        initViews();
    }

    private void initViews() {
        // The App instance supplies the database used for the history and the settings.
        app = (App) getContext().getApplicationContext();
        itemView = inflate(getContext(), R.layout.list_home_srl, null);
        addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The history has no shuffle action.
        IVFilterColor shuffleButton = itemView.findViewById(R.id.list_home_srl_ivShuffle);
        shuffleButton.setVisibility(GONE);
        noDataView = itemView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = itemView.findViewById(R.id.list_home_srl_swipeRefreshLayout);
        recyclerView = itemView.findViewById(R.id.list_home_srl_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AudioListAdapter(getContext(), histories, new VideoItemClickListener() {
            @Override
            public void onVideoClick(int index) {
                play(index);
            }

            @Override
            public void onVideoMoreClick(int index) {
                // The item is captured now so the callbacks act on this entry even if the
                // positions change while the popup is open.
                final HistoryItem item = histories.get(index);
                MediaPopups.showHistoryPopup((Activity) getContext(), item, recyclerView, new MediaPopups.HistoryCallback() {
                    @Override
                    public void onDelete() {
                        // remove(item) takes the first equal entry out of the shown list; only
                        // this list is changed here.
                        histories.remove(item);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }

                    @Override
                    public void onClearAll() {
                        histories.clear();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchHandler != null) {
                    // Returning true consumes the event, so the RecyclerView does not scroll or
                    // click for it.
                    return touchHandler.dispatchTouch(event);
                }
                return false;
            }
        });

        // Loads the history as soon as the page is built.
        refresh();
    }

    /**
     * Plays the songs of the history in its order, starting at the tapped entry. Entries whose id
     * is not a song id are left out.
     */
    private void play(int index) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            // An index into ids, which holds only the parsable entries, not into histories.
            int start = 0;
            for (int i = 0; i < histories.size(); i++) {
                try {
                    long id = Long.parseLong(histories.get(i).getId());
                    // start is read before the add, so it becomes the tapped entry's slot in ids.
                    // For ids "12", "x", "7", "9" and index 2, ids becomes [12, 7, 9] and start is
                    // 1. If the tapped id does not parse, start stays 0 and playback starts from
                    // the first song.
                    if (i == index) {
                        start = ids.size();
                    }
                    ids.add(id);
                } catch (NumberFormatException ignored) {
                }
            }
            // No numeric id means there is nothing to play, so the settings are left as they are.
            if (ids.size() == 0) {
                return;
            }
            long[] list = new long[ids.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = ids.get(i);
            }
            PlaybackController.playFromList(getContext(), list, start);
            // Records the starting song and folder type 4 in Setting; this runs only after
            // playFromList returns without throwing.
            Setting setting = Setting.getInstance(app.database.settingDao());
            setting.setCurrentSong(list[start]);
            setting.setCurrentFolderType(4L);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the history from the database off the UI thread, then shows it.
     */
    public void refresh() {
        // The spinner is shown here and turned off only in the posted block below, so it stays
        // visible for the whole read.
        refreshLayout.setRefreshing(true);
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HistoryItem> result = new ArrayList<>();
                try {
                    // The DAO call runs on the executor thread; a null array or a failure gives an
                    // empty list.
                    HistoryItem[] items = app.database.historyDao().getAll();
                    if (items != null) {
                        result.addAll(Arrays.asList(items));
                    }
                } catch (Exception e) {
                }
                // The shown list is replaced on the UI thread, because the adapter reads histories
                // there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        histories.clear();
                        histories.addAll(result);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        updateEmptyView();
                    }
                });
            }
        });
    }

    private void updateEmptyView() {
        noDataView.setVisibility(histories.size() == 0 ? VISIBLE : GONE);
    }
}
