/*
 * Shows the library's artist groups in a two-column grid with pull-to-refresh and a shuffle button
 * that slides away while scrolling down. ArtistLoadTask groups songs from DataHolderNew by artist
 * off the UI thread and sorts them by name into allGroups. refreshGroups(true) then snapshots
 * allGroups, builds a favorites-first order on a background executor and posts it into
 * shownGroups, the list handed to the adapter. A load also starts from pull-to-refresh after
 * DataHolderNew reloads, from reload(), and from an 'action_gen_new_data' event.
 */
package ui.home;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ArtistAdapter;
import app.adapter.FolderMenuListener;
import common.ActionEvent;
import artwork.ArtworkUtils;
import androidx.core.content.ContextCompat;
import app.data.Playlist;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.util.PlaybackController;
import model.MediaGroup;
import app.popup.MediaPopups;
import util.AppExecutor;
import util.FileUtils;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.IVFilterColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Unlike the album page there is no mode index: groups are stamped type 2, the list screen opens
 * with type 2 and shuffle saves folder type 2.
 */
public class ArtistsPageView extends ListenerHostView {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private App app;
    private TextViewExt noDataView;
    private HomeFragment touchInterceptor;
    private IVFilterColor shuffleButton;
    /**
     * Set while the shuffle button slides; animateShuffleButton ignores requests until the slide's
     * onAnimationEnd clears it.
     */
    private boolean animating = false;

    /**
     * Display order, favorites first. The adapter holds this same instance, so it is only cleared
     * and refilled on the UI thread before notifyDataSetChanged.
     */
    private ArrayList<MediaGroup> shownGroups = new ArrayList<>();
    /**
     * Every loaded artist group in name order; each ArtistLoadTask replaces its contents.
     */
    private ArrayList<MediaGroup> allGroups = new ArrayList<>();

    public ArtistsPageView(Context context, HomeFragment touchInterceptor) {
        super(context);

        this.touchInterceptor = touchInterceptor;

        // initViews builds the views and starts the first ArtistLoadTask, so the page begins
        // loading as soon as it is constructed.
        initViews();
    }

    private void initViews() {
        View view = LinearLayout.inflate(getContext(), R.layout.list_home_srl, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(view, lp);

        this.app = (App) getContext().getApplicationContext();

        shuffleButton = view.findViewById(R.id.list_home_srl_ivShuffle);
        noDataView = view.findViewById(R.id.list_home_srl_tvNoData);
        recyclerView = view.findViewById(R.id.list_home_srl_rcView);
        refreshLayout = view.findViewById(R.id.list_home_srl_swipeRefreshLayout);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Nothing reloads unless both storage permissions are granted.
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // The database reload runs first. onLoaded is posted back to this view
                            // so ArtistLoadTask is executed on the UI thread, as AsyncTask
                            // requires.
                            DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                                @Override
                                public void onLoaded() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ArtistLoadTask().execute();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

        adapter = new ArtistAdapter(getContext(), this.shownGroups,
                new FolderMenuListener() {
                    @Override
                    public void onFolderClick(MediaGroup item) {
                        // The soft keyboard is hidden before navigating, using the list's window
                        // token; the same is done before the menu opens.
                        if(recyclerView != null){
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                        }

                        Intent intent = new Intent(getContext(), ListMusicActivity.class);
                        // The type is always 2 here, matching the type ArtistLoadTask stamps on
                        // every group.
                        intent.putExtra("type", 2);
                        intent.putExtra("name", item.getName());
                        try{
                            // The activity may show the list in place and return true; a false
                            // result or an exception falls through to starting ListMusicActivity.
                            boolean res = getMyActivity().handlePopupBack(intent);
                            if(res){
                                return;
                            }
                        } catch (Exception e){
                        }
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onFolderMore(MediaGroup item) {
                        if(recyclerView != null){
                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                        }

                        // Favorite and delete callbacks only redraw shownGroups in its current
                        // order; a new order needs refreshGroups(true) with artistFavoriteChanged
                        // set.
                        MediaPopups.showItemPopup((MainActivityNew) getContext(), item, recyclerView, new MediaPopups.ItemCallback() {
                            @Override
                            public void onArtworkReset() {
                            }

                            @Override
                            public void onFavoriteChanged() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDelete() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
        recyclerView.setAdapter(adapter);

        // Hide the shuffle button while scrolling down, show it again otherwise
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0){
                    animateShuffleButton(false);
                } else {
                    animateShuffleButton(true);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The HomeFragment sees each touch first; a true result stops the RecyclerView
                // from handling that event itself.
                if (touchInterceptor != null) {
                    return touchInterceptor.dispatchTouch(event);
                }
                return false;
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ArtworkUtils.isClickAllowed()) {
                    // Any exception makes the click a no-op, with no playback and no setting
                    // written.
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Shuffle needs at least one shown group; a chosen group with no songs
                        // makes nextInt(0) throw, and the catch turns that into a no-op.
                        if(shownGroups.size() > 0){
                            int randomGroupIndex = new Random().nextInt(shownGroups.size());
                            int size = shownGroups.get(randomGroupIndex).getSongs().size();
                            long[] ids = new long[size];
                            for(int i=0; i<size; i++){
                                ids[i] = shownGroups.get(randomGroupIndex).getSongs().get(i).getId();
                            }
                            // For a group of 5 songs randomIndex is 0 to 4, and playback starts at
                            // ids[randomIndex] within that group's song order.
                            int randomIndex = new Random().nextInt(size);
                            PlaybackController.playFromList(getMyActivity(), ids, randomIndex);
                            // The setting is written only after playFromList returns, so an
                            // exception there leaves the stored source and song unchanged.
                            setting.setCurrentFolderType(2L);
                            setting.setCurrentFolderName(shownGroups.get(randomGroupIndex).getName());
                            setting.setCurrentSong(ids[randomIndex]);
                        }
                    } catch (Exception ignore){

                    }
                }
            }
        });

        // The initial load runs as soon as the views are wired.
        new ArtistLoadTask().execute();
    }

    /**
     * Moves the shuffle button to translation 0 (show) or 68 dp down (hide) over 400 ms. Calls are
     * ignored while a slide runs, a hide needs the button exactly at 0, and a show needs it
     * anywhere else.
     */
    private void animateShuffleButton(boolean show){
        if(animating){
            return;
        }

        if(show){
            if(shuffleButton.getTranslationY() != 0 ){
                animating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a finished slide resets the flag and allows the next one.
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
        } else {
            if(shuffleButton.getTranslationY() == 0 ){
                animating = true;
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
    }

    /**
     * Reruns ArtistLoadTask on DataHolderNew's current data, skipping the database reload done by
     * pull-to-refresh.
     */
    public void reload() {
        new ArtistLoadTask().execute();
    }

    /**
     * With true, proceeds only when Playlist.artistFavoriteChanged is set and clears it at once,
     * so a second call before the flag is set again returns immediately. With false, only redraws.
     * Exceptions here are swallowed.
     */
    public void refreshGroups(boolean isFavoriteChanged) {
        try{
            if (isFavoriteChanged) {
                if(!Playlist.artistFavoriteChanged){
                    return;
                }
                Playlist.artistFavoriteChanged = false;
                // allGroups is copied on the calling thread before the task is queued, so the
                // background loop reads a snapshot that a later load clearing allGroups does not
                // change.
                final ArrayList<MediaGroup> sourceGroups = new ArrayList<>(allGroups);
                // Filled only by the background runnable, then read once by the posted swap.
                final ArrayList<MediaGroup> builtGroups = new ArrayList<>();
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // This rebuild runs on a background thread into a separate list.
                            // shownGroups is replaced and redrawn on the UI thread after it
                            // finishes.

                            Playlist favoritePlaylist = null;
                            // The playlist with id -1 serves as the favorites list; without it the
                            // snapshot keeps its name order.
                            List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), getContext());
                            for(Playlist playlist : playlists){
                                if(playlist.getId() == -1L){
                                    favoritePlaylist = playlist;
                                    break;
                                }
                            }

                            // Favorite artists are moved to the front
                            if(favoritePlaylist != null){
                                // Inserting each favorite at index 0 reverses their name order:
                                // snapshot A, B, C, D with B and D favorite yields D, B, A, C.
                                for(MediaGroup group : sourceGroups){
                                    if(favoritePlaylist.hasExtItem(getContext(), group.getName())){
                                        builtGroups.add(0, group);
                                    } else {
                                        builtGroups.add(group);
                                    }
                                }
                            } else {
                                builtGroups.addAll(sourceGroups);
                            }
                        } catch (Exception e){

                        }
                        // Clear, refill and notify run in one UI-thread runnable, so no layout
                        // pass runs against a half-filled list.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                shownGroups.clear();
                                shownGroups.addAll(builtGroups);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * EventBus delivers this on the main thread, which AsyncTask.execute requires. Only
     * 'action_gen_new_data' is handled: it reruns ArtistLoadTask without reloading DataHolderNew,
     * and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        try {
            switch (event.getAction()){
                case "action_gen_new_data":
                    new ArtistLoadTask().execute();
                    break;
            }
        } catch (Exception e){

        }
    }

    /**
     * Builds artist groups in doInBackground and installs them in onPostExecute, with onPreExecute
     * showing the spinner first.
     */
    class ArtistLoadTask extends AsyncTask<Void, Void, ArrayList<MediaGroup>> {
        @Override
        protected ArrayList<MediaGroup> doInBackground(Void... params) {
            ArrayList<MediaGroup> artistFolders = new ArrayList<>();
            try {
                // One group per map entry, named by its key; on an exception the groups gathered
                // so far are returned, possibly unsorted.
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByArtist()
                        .entrySet()) {
                    MediaGroup group = new MediaGroup(entry.getKey(), entry.getValue());
                    group.setType(2);
                    artistFolders.add(group);
                }
                Collections.sort(
                        artistFolders,
                        new Comparator<MediaGroup>() {
                            @Override
                            public int compare(MediaGroup lhs, MediaGroup rhs) {
                                // Case-insensitive, so 'adele' and 'Adele' compare equal and
                                // 'apple' sorts before 'Banana'.
                                return lhs.getName().compareToIgnoreCase(rhs.getName());
                            }
                        });
            } catch (Exception e) {
            }
            return artistFolders;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> result) {
            super.onPostExecute(result);

            refreshLayout.setRefreshing(false);
            allGroups.clear();
            allGroups.addAll(result);
            // Forcing the flag makes refreshGroups(true) rebuild shownGroups from the new
            // allGroups instead of returning early.
            Playlist.artistFavoriteChanged = true;
            refreshGroups(true);

            // Decided from allGroups because shownGroups is refilled later on the UI thread by the
            // posted rebuild.
            if (allGroups.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner shows for every load, not only pulls, and onPostExecute hides it again.
            refreshLayout.setRefreshing(true);
            noDataView.setVisibility(View.GONE);
        }
    }
}
