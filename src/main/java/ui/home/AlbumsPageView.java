/*
 * Shows the library's album groups in a two-column grid with pull-to-refresh and a shuffle button
 * that slides away while scrolling down. AlbumLoadTask groups songs from DataHolderNew by album
 * off the UI thread and sorts them by name into allGroups. It then calls refreshGroups(true),
 * which builds a favorites-first order on a background executor and posts it into shownGroups, the
 * list handed to the adapter. Pull-to-refresh reloads DataHolderNew before rerunning the task,
 * while reload() reruns only the task. The shuffle button starts playback from the whole library
 * or from a random shown group, depending on selectedIndex, and saves the choice in Setting.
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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.AlbumAdapter;
import app.adapter.FolderMenuListener;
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

/**
 * selectedIndex, stored by the constructor, is stamped on every loaded group and sent as the list
 * screen's type. It also picks the shuffle branch: 4 plays from the whole library, 1 to 3 play
 * from a random shown group, and any other value does nothing.
 */
public class AlbumsPageView extends ListenerHostView {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private App app;
    private TextViewExt noDataView;
    private HomeFragment touchInterceptor;
    private IVFilterColor shuffleButton;
    /**
     * True while a shuffle-button slide runs; animateShuffleButton drops every request until
     * onAnimationEnd sets it back to false.
     */
    private boolean animating = false;

    /**
     * Groups in display order, favorites first. This instance is handed to the adapter, so it is
     * only cleared and refilled on the UI thread, each time followed by notifyDataSetChanged.
     */
    private ArrayList<MediaGroup> shownGroups = new ArrayList<>();
    /**
     * All loaded groups in name order, replaced by each AlbumLoadTask; refreshGroups reorders from
     * it into shownGroups.
     */
    private ArrayList<MediaGroup> allGroups = new ArrayList<>();

    public AlbumsPageView(Context context, int selectedIndex, HomeFragment touchInterceptor) {
        super(context);

        // Stored before initViews because initViews starts the first AlbumLoadTask, which stamps
        // this index on every group it builds.
        this.selectedIndex = selectedIndex;
        this.touchInterceptor = touchInterceptor;

        initViews();
    }

    private void initViews() {
        this.app = (App) getContext().getApplicationContext();

        // The inflated layout is kept in itemView and added to fill this view; every later
        // findViewById goes through it.
        itemView = LinearLayout.inflate(getContext(), R.layout.list_home_srl, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(itemView, lp);

        shuffleButton = itemView.findViewById(R.id.list_home_srl_ivShuffle);
        recyclerView = itemView.findViewById(R.id.list_home_srl_rcView);
        noDataView = itemView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = itemView.findViewById(R.id.list_home_srl_swipeRefreshLayout);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reload only starts when both read and write storage permissions are
                        // granted; otherwise the pull reloads nothing.
                        if (ContextCompat.checkSelfPermission((MainActivityNew) getContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission((MainActivityNew) getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // DataHolderNew reloads from the database first. Its onLoaded callback
                            // is posted to this view so that AlbumLoadTask is executed on the UI
                            // thread, where AsyncTask.execute must be called.
                            DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                                @Override
                                public void onLoaded() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new AlbumLoadTask().execute();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

        // Hide the shuffle button while scrolling down, show it again otherwise
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Zero and upward scrolls both count as show requests; repeating them costs
                // nothing because animateShuffleButton checks the button's current position.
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
                // Touches go to the HomeFragment first; when it returns true the RecyclerView's
                // own touch handling is skipped for that event.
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
                    // Any exception ends the click silently with no playback and no setting
                    // change. This includes Random.nextInt(0) throwing IllegalArgumentException
                    // when the library or the chosen group has no songs.
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        if(selectedIndex == 4){
                            // Ids are copied in list order so randomIndex selects the start song
                            // inside the full sorted library; with 10 songs it is 0 to 9 and
                            // playback starts at ids[randomIndex].
                            int size = DataHolderNew.listMusicAllSorted.size();
                            long[] ids = new long[size];
                            for(int i=0; i<size; i++){
                                ids[i] = DataHolderNew.listMusicAllSorted.get(i).getId();
                            }
                            int randomIndex = new Random().nextInt(size);
                            PlaybackController.playFromList(getMyActivity(), ids, randomIndex);
                            // The play source and the song id are stored after playback starts.
                            // If playList throws, the setting keeps its previous values.
                            setting.setCurrentFolderType(4L);
                            setting.setCurrentSong(ids[randomIndex]);
                        } else if((selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3) && shownGroups.size() > 0){
                            int randomGroupIndex = new Random().nextInt(shownGroups.size());
                            int size = shownGroups.get(randomGroupIndex).getSongs().size();
                            long[] ids = new long[size];
                            for(int i=0; i<size; i++){
                                ids[i] = shownGroups.get(randomGroupIndex).getSongs().get(i).getId();
                            }
                            int randomIndex = new Random().nextInt(size);
                            PlaybackController.playFromList(getMyActivity(), ids, randomIndex);
                            // This branch stores type 3 with the group's name, while the library
                            // branch stores type 4 and leaves the saved folder name as it was.
                            setting.setCurrentFolderType(3L);
                            setting.setCurrentFolderName(shownGroups.get(randomGroupIndex).getName());
                            setting.setCurrentSong(ids[randomIndex]);
                        }
                    } catch (Exception ignore){

                    }
                }
            }
        });

        adapter = new AlbumAdapter(getContext(), this.shownGroups,
                new FolderMenuListener() {
                    @Override
                    public void onFolderClick(MediaGroup item) {
                        Intent intent = new Intent(getContext(), ListMusicActivity.class);
                        intent.putExtra("type", selectedIndex);
                        intent.putExtra("name", item.getName());
                        try{
                            // The activity gets the first chance to show the list in place. The
                            // separate activity starts only when handlePopupBack returns false or
                            // throws.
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
                        // recyclerView is passed to the popup along with the group. Favorite and
                        // delete callbacks only redraw shownGroups as it stands; reordering waits
                        // for a refreshGroups(true) call with albumFavoriteChanged set.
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

        // The first load starts right after setup, so the page fills without a pull.
        new AlbumLoadTask().execute();
    }

    /**
     * Slides the shuffle button between rest (translation 0) and 68 dp lower over 400 ms. Calls
     * made while animating is true are dropped. A hide only starts from exactly 0 and a show only
     * when the button is off 0, so a stream of scroll events in one direction starts at most one
     * slide.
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
                        // Clearing the flag is what lets the next scroll event start another
                        // slide.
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
     * Reruns AlbumLoadTask on the data DataHolderNew already holds, without the database reload
     * that pull-to-refresh does first.
     */
    public void reload() {
        new AlbumLoadTask().execute();
    }

    /**
     * With true, rebuilds shownGroups only if Playlist.albumFavoriteChanged is set, clearing the
     * flag first so later calls return at once until something sets it again. With false, just
     * redraws the current list. Exceptions while scheduling are swallowed.
     */
    public void refreshGroups(boolean isFavoriteChanged) {
        try{
            if (isFavoriteChanged) {
                if(!Playlist.albumFavoriteChanged){
                    return;
                }
                Playlist.albumFavoriteChanged = false;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<MediaGroup> rebuilt = new ArrayList<>();
                        try{
                            // The new order is built in a local list here. shownGroups is only
                            // replaced on the UI thread, together with the notify, after the
                            // rebuild ends.

                            Playlist favoritePlaylist = null;
                            // The playlist whose id is -2 serves as the favorites list here; when
                            // none is found the groups keep allGroups' name order.
                            List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), getContext());
                            for(Playlist playlist : playlists){
                                if(playlist.getId() == -2L){
                                    favoritePlaylist = playlist;
                                    break;
                                }
                            }

                            // Favorite albums are moved to the front
                            if(favoritePlaylist != null){
                                // Each favorite is inserted at index 0, so favorites come first in
                                // reverse name order: allGroups A, B, C, D with A and C favorite
                                // yields C, A, B, D.
                                for(MediaGroup group : allGroups){
                                    if(favoritePlaylist.hasExtItem(getContext(), group.getName())){
                                        rebuilt.add(0, group);
                                    } else {
                                        rebuilt.add(group);
                                    }
                                }
                            } else {
                                rebuilt.addAll(allGroups);
                            }
                        } catch (Exception e){

                        }
                        // The swap and the notify run together on the UI thread, so no layout pass
                        // runs between clear and addAll.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                shownGroups.clear();
                                shownGroups.addAll(rebuilt);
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
     * Loads and installs album groups: onPreExecute and onPostExecute run on the UI thread, with
     * doInBackground on a background thread in between.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<MediaGroup>> {
        @Override
        protected ArrayList<MediaGroup> doInBackground(Void... params) {
            ArrayList<MediaGroup> albumFolders = new ArrayList<>();
            try {
                // Each map entry becomes one group named by its key and holding its song list; if
                // anything throws, the groups collected so far are returned, possibly unsorted.
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByAlbum()
                        .entrySet()) {
                    MediaGroup group = new MediaGroup(entry.getKey(), entry.getValue());
                    group.setType(selectedIndex);
                    albumFolders.add(group);
                }
                Collections.sort(
                        albumFolders,
                        new Comparator<MediaGroup>() {
                            @Override
                            public int compare(MediaGroup lhs, MediaGroup rhs) {
                                // Case is ignored, so 'apple' sorts before 'Banana' although 'B'
                                // comes before 'a' in plain compareTo.
                                return lhs.getName().compareToIgnoreCase(rhs.getName());
                            }
                        });
            } catch (Exception e) {
            }
            return albumFolders;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> result) {
            super.onPostExecute(result);

            refreshLayout.setRefreshing(false);
            allGroups.clear();
            allGroups.addAll(result);
            // The flag is set so the next line rebuilds shownGroups; without it
            // refreshGroups(true) could return at once and leave the previous load on screen.
            Playlist.albumFavoriteChanged = true;
            refreshGroups(true);

            // The empty message follows allGroups, since shownGroups is only filled later by the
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

            // The spinner shows for every load, including the first from initViews and calls to
            // reload(), and onPostExecute hides it.
            refreshLayout.setRefreshing(true);
            noDataView.setVisibility(View.GONE);
        }
    }
}
