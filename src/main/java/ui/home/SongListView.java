/*
 * Shows every song as a sortable list with pull-to-refresh and a floating shuffle button, but only
 * when its selectedIndex is 4; for other indices refresh does nothing and no adapter is set.
 * sortList copies DataHolderNew's sorted song list into listAudio, reorders it by the AppSettings
 * sort order, and attaches a fresh adapter over that list. A swipe reloads DataHolderNew when
 * storage permissions are granted, then re-sorts on the UI thread. Song taps go to the inherited
 * item listeners, the more button opens a popup that can drop a song, and scrolling hides or
 * reveals the shuffle button.
 */
package ui.home;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import app.adapter.AllSongsAdapter;
import app.adapter.AllSongsListener;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.util.PlaybackController;
import app.popup.AppSettings;
import app.popup.MediaPopups;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import artwork.ArtworkUtils;
import androidx.core.content.ContextCompat;
import com.ixvodex.media.util.DividerDecoration;
import util.FileUtils;
import com.ixvodex.media.view.IVFilterColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class SongListView extends ListenerHostView {
    private App app;
    private RecyclerView recyclerView;
    private TextViewExt noDataView;
    private SwipeRefreshLayout refreshLayout;
    private AllSongsAdapter adapter;
    private IVFilterColor shuffleButton;
    /**
     * True while a shuffle-button animation runs; animateShuffle ignores requests until
     * onAnimationEnd clears it.
     */
    private boolean animating = false;
    private HomeFragment touchHandler;

    private LinearLayoutManager layoutManager;

    /**
     * Filled by sortList, handed to each new adapter and returned by both getters; it is only
     * cleared and refilled, never reassigned.
     */
    private ArrayList<AudioData> listAudio = new ArrayList<>();

    public SongListView(Context context, int index, HomeFragment touchHandler) {
        super(context);
        // selectedIndex must be set before initViews, because initViews ends with refresh, which
        // only loads songs when it equals 4.
        this.selectedIndex = index;
        this.touchHandler = touchHandler;
        initViews();
    }

    /**
     * Rebuilds the list and its adapter on each call: the songs come from DataHolderNew, then one
     * of eight comparators is chosen by the AppSettings sort order, and any other value keeps the
     * holder's order.
     */
    private void sortList() {
        listAudio.clear();
        listAudio.addAll(DataHolderNew.getListMusicAllSorted());
        // Orders 0 to 7 pair up as ascending and descending: display name ignoring case (0, 1),
        // duration (2, 3), date added (4, 5) and size (6, 7). Order 0 turns "beta", "Alpha" into
        // "Alpha", "beta", and order 1 reverses that.
        switch (AppSettings.getInstance().getSortOrder()) {
            case 0:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData obj, AudioData obj2) {
                        return obj.getDisplayName().compareToIgnoreCase(obj2.getDisplayName());
                    }
                });
                break;
            case 1:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData obj, AudioData obj2) {
                        return obj2.getDisplayName().compareToIgnoreCase(obj.getDisplayName());
                    }
                });
                break;
            case 2:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        // Equal values return 0, and since Collections.sort is stable, such songs
                        // keep the holder's relative order.
                        if (song.getDuration() == song2.getDuration()) {
                            return 0;
                        }
                        if (song.getDuration() < song2.getDuration()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 3:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        if (song.getDuration() == song2.getDuration()) {
                            return 0;
                        }
                        if (song.getDuration() < song2.getDuration()) {
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
            case 4:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        if (song.getDateAdd() == song2.getDateAdd()) {
                            return 0;
                        }
                        if (song.getDateAdd() < song2.getDateAdd()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 5:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        if (song.getDateAdd() == song2.getDateAdd()) {
                            return 0;
                        }
                        if (song.getDateAdd() < song2.getDateAdd()) {
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
            case 6:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        if (song.getSize() == song2.getSize()) {
                            return 0;
                        }
                        if (song.getSize() < song2.getSize()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 7:
                Collections.sort(listAudio, new Comparator<AudioData>() {
                    public int compare(AudioData song, AudioData song2) {
                        if (song.getSize() == song2.getSize()) {
                            return 0;
                        }
                        if (song.getSize() < song2.getSize()) {
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
        }


        // A new adapter is created and attached on every call, so the adapter field always points
        // at the one now shown, which notifyListChanged and the popup callbacks use.
        adapter = new AllSongsAdapter(getContext(), listAudio, new AllSongsListener() {
            @Override
            public void onAudioClick(AudioData audio) {
                for (ItemListener l : listeners) {
                    // Each inherited listener gets the clicked song, this view's selectedIndex and
                    // an empty string.
                    l.onItemClick(audio, selectedIndex, "");
                }
            }

            @Override
            public void onMoreClick(AudioData audio) {
                // Requires the context to be MainActivityNew.
                MediaPopups.showLocalPopup((MainActivityNew) getContext(), audio, recyclerView, new MediaPopups
                                .LocalCallback() {
                            @Override
                            public void onArtworkReset() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDelete() {
                            }

                            @Override
                            public void onDeleted() {
                                // Drops the song from listAudio and redraws; a song already gone
                                // changes nothing. onDelete above does nothing here.
                                listAudio.remove(audio);
                                adapter.notifyDataSetChanged();
                            }
                        },
                        false);
            }

            @Override
            public void onArtistClick() {

            }
        });

        recyclerView.setAdapter(adapter);

        // The no-data text tracks whether the sorted list ended up empty.
        if (listAudio.size() == 0) {
            noDataView.setVisibility(VISIBLE);
        } else {
            noDataView.setVisibility(GONE);
        }
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();
        // itemView is inflated with no parent and then added with MATCH_PARENT so it fills this
        // view.
        itemView = inflate(getContext(), R.layout.list_home_srl, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(itemView, params);

        shuffleButton = itemView.findViewById(R.id.list_home_srl_ivShuffle);
        recyclerView = itemView.findViewById(R.id.list_home_srl_rcView);
        noDataView = itemView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = itemView.findViewById(R.id.list_home_srl_swipeRefreshLayout);

        layoutManager = new LinearLayoutManager(getContext());
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when both read and write external storage permissions are granted;
                // otherwise this listener does nothing.
                if (ContextCompat.checkSelfPermission((MainActivityNew) getContext(), Manifest.permission
                        .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission
                        ((MainActivityNew) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                        .PERMISSION_GRANTED) {
                    DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            // post runs the work on the UI thread, where views and the adapter may
                            // be changed; the spinner stops only after refresh has rebuilt the
                            // list.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    SongListView.this.refresh();
                                    refreshLayout.setRefreshing(false);
                                }
                            });

                        }
                    });
                }
            }
        });

        // A positive dy (scrolling down) hides the shuffle button; any other value, including 0,
        // shows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    animateShuffle(false);
                } else {
                    animateShuffle(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Every raw touch goes to HomeFragment.dispatchTouch; when it returns true the
        // RecyclerView skips its own handling of that event.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchHandler != null) {
                    return touchHandler.dispatchTouch(event);
                }
                return false;
            }
        });

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArtworkUtils.isClickAllowed()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Shuffle acts only on the all-songs view, index 4. It reads
                        // DataHolderNew.listMusicAllSorted directly rather than listAudio, so the
                        // playback queue follows the holder's order, not the on-screen sort. For
                        // 10 songs array holds 10 ids and random is 0..9; an empty list makes
                        // nextInt(0) throw, and the catch ends the tap with nothing played.
                        if (selectedIndex == 4) {
                            int size = DataHolderNew.listMusicAllSorted.size();
                            long[] array = new long[size];
                            for (int i = 0; i < size; i++) {
                                array[i] = DataHolderNew.listMusicAllSorted.get(i).getId();
                            }
                            int random = new Random().nextInt(size);
                            PlaybackController.playFromList(getMyActivity(), array, random);
                            // Type and song are saved only after playFromList returns; no folder
                            // name is set from this view.
                            setting.setCurrentFolderType(4);
                            setting.setCurrentSong(array[random]);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        });
        refresh();
    }

    // Slides the shuffle button out while scrolling down and back in otherwise.
    private void animateShuffle(boolean show) {
        // Requests that arrive mid-animation are dropped, so scroll bursts cannot stack
        // animations.
        if (animating) return;
        if (show) {
            // A translation of 0 means the button is already shown.
            if (shuffleButton.getTranslationY() == 0) return;
            animating = true;
            shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            // Any non-zero translation means it is already hidden or moving away.
            if (shuffleButton.getTranslationY() != 0) return;
            animating = true;
            // Moves the button 68 dp down, converted to pixels, over 400 ms.
            shuffleButton.animate().translationY(FileUtils.dpToPx(getContext(), 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Returns the field itself, not a copy; a later sortList clears and refills it, so holders of
     * the list see the new order.
     */
    public ArrayList<AudioData> getListAudio() {
        return listAudio;
    }

    /**
     * Returns the same list as getListAudio, in its current sorted order.
     */
    public ArrayList<AudioData> getListAudioNormal() {
        return listAudio;
    }

    /**
     * Only index 4 loads anything; for other indices listAudio stays empty and adapter stays null.
     */
    public void refresh() {
        if (selectedIndex == 4) {
            sortList();
        }
    }

    /**
     * Redraws rows from the current listAudio without re-reading or re-sorting; it does nothing
     * before the first sortList, and exceptions from the adapter are ignored.
     */
    public void notifyListChanged() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {

        }
    }
}
