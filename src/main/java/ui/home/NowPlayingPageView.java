/*
 * The page mirrors the playing service's queue, keeping only the ids found in the library map. It
 * stores each shown song's queue index so a tap can jump to the right place. refresh is
 * synchronous: it rebuilds both lists together and notifies the adapter. It runs at build time, on
 * pull-to-refresh, and after a song is deleted from the popup.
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
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.AllSongsAdapter;
import app.adapter.AllSongsListener;
import app.home.HomeFragment;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;

import java.util.ArrayList;

/**
 * Home page listing the songs of the playing queue. A tap jumps to that song in the queue; the
 * more button opens the song popup.
 */
public class NowPlayingPageView extends ListenerHostView {

    private RecyclerView recyclerView;
    private AllSongsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextViewExt noDataView;
    private HomeFragment touchHandler;

    /**
     * The queue's songs in queue order; positions match the queue while every id is in the
     * library.
     */
    private ArrayList<AudioData> queue = new ArrayList<>();
    /**
     * Queue index of each shown song, since ids missing from the library are left out.
     */
    private ArrayList<Integer> queueIndexes = new ArrayList<>();

    public NowPlayingPageView(Context context, HomeFragment touchHandler) {
        super(context);
        this.touchHandler = touchHandler;
        initViews();
    }

    private void initViews() {
        itemView = inflate(getContext(), R.layout.list_home_srl, null);
        addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        IVFilterColor shuffleButton = itemView.findViewById(R.id.list_home_srl_ivShuffle);
        shuffleButton.setVisibility(GONE);
        noDataView = itemView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = itemView.findViewById(R.id.list_home_srl_swipeRefreshLayout);
        recyclerView = itemView.findViewById(R.id.list_home_srl_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AllSongsAdapter(getContext(), queue, new AllSongsListener() {
            @Override
            public void onAudioClick(AudioData audio) {
                // indexOf finds the first equal entry, so if a song appears twice in the list, the
                // tap goes to its first place.
                int position = queue.indexOf(audio);
                if (position >= 0) {
                    // Maps the shown position to the queue position. For queue ids [5, 99, 8] with
                    // 99 missing from the library, the list shows [5, 8] and queueIndexes is [0,
                    // 2], so a tap on 8 plays index 2.
                    PlaybackController.playAt(getContext(), queueIndexes.get(position));
                }
            }

            @Override
            public void onMoreClick(final AudioData audio) {
                MediaPopups.showLocalPopup((Activity) getContext(), audio, recyclerView, new MediaPopups.LocalCallback() {
                    @Override
                    public void onDelete() {
                    }

                    @Override
                    public void onDeleted() {
                        // Rebuilds from the queue so the list matches it after the song is gone.
                        refresh();
                    }

                    @Override
                    public void onArtworkReset() {
                        // Rebinds the rows so the reset artwork is drawn.
                        adapter.notifyDataSetChanged();
                    }
                }, false);
            }

            @Override
            public void onArtistClick() {
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                // refresh finishes before it returns, so the spinner can be stopped right away.
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchHandler != null) {
                    return touchHandler.dispatchTouch(event);
                }
                return false;
            }
        });

        refresh();
    }

    /**
     * Rebuilds the list from the service's queue; with no service running the list is empty.
     */
    public void refresh() {
        // Both lists are cleared first, so a missing service or a failure leaves the page empty
        // rather than stale.
        queue.clear();
        queueIndexes.clear();
        try {
            // getQueue is asked only while the service instance exists.
            if (MediaPlaybackService.instance != null) {
                long[] ids = PlaybackController.getQueue();
                for (int i = 0; i < ids.length; i++) {
                    AudioData audio = DataHolderNew.listMusicById.get(ids[i]);
                    if (audio != null) {
                        queue.add(audio);
                        // Added in the same step as the song, so queue and queueIndexes always
                        // stay the same length.
                        queueIndexes.add(i);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Runs even after an exception, so the adapter always sees the lists as rebuilt, even if
        // they are only partly filled.
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(queue.size() == 0 ? VISIBLE : GONE);
    }
}
