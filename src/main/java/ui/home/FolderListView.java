/*
 * Shows the music folders as a scrollable list with pull-to-refresh and a floating shuffle button.
 * LoadFoldersTask builds one MediaGroup per entry of DataHolderNew's folder map off the UI thread,
 * sorts the groups by name and swaps them into the shared folders list that the adapter draws.
 * Tapping a folder opens ListMusicActivity for it. The more button opens a popup whose callbacks
 * edit or redraw that same list. The shuffle button plays a random song from a random folder,
 * scrolling hides or reveals that button, and raw list touches are forwarded to the HomeFragment.
 */
package ui.home;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import app.adapter.FolderAdapter;
import app.adapter.FolderListener;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;
import com.ixvodex.media.media.AudioData;
import model.MediaGroup;
import com.ixvodex.media.setting.DataHolderNew;
import artwork.ArtworkUtils;
import com.ixvodex.media.util.DividerDecoration;
import util.FileUtils;
import com.ixvodex.media.view.IVFilterColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

/**
 * Built in code with its HomeFragment; construction inflates the layout, wires every listener and
 * starts the first folder load.
 */
public class FolderListView extends ListenerHostView {
    private RecyclerView recyclerView;
    private TextViewExt noDataView;
    private SwipeRefreshLayout refreshLayout;
    private IVFilterColor shuffleButton;
    /**
     * The one list instance handed to the adapter; the load task and the delete callback change it
     * in place, and it is never reassigned.
     */
    private ArrayList<MediaGroup> folders = new ArrayList<>();
    private App app;
    /**
     * True while a show or hide animation runs; animateShuffle ignores requests until
     * onAnimationEnd clears it.
     */
    private boolean animating = false;
    /**
     * May be null, in which case list touches are not forwarded.
     */
    private HomeFragment touchHandler;
    private FolderAdapter folderAdapter;

    public FolderListView(Context context, HomeFragment touchHandler) {
        super(context);
        this.touchHandler = touchHandler;
        initViews();
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();

        // Inflated with no parent and then added with MATCH_PARENT params so the content fills
        // this view.
        View contentView = inflate(getContext(), R.layout.list_home_srl, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        addView(contentView, params);

        shuffleButton = contentView.findViewById(R.id.list_home_srl_ivShuffle);
        recyclerView = contentView.findViewById(R.id.list_home_srl_rcView);
        noDataView = contentView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = contentView.findViewById(R.id.list_home_srl_swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));

        // A swipe reloads everything through loadFolders; the task's onPreExecute turns the
        // spinner on and onPostExecute turns it off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolders();
            }
        });

        // The adapter receives the folders list itself, so clear, addAll and remove on that list
        // followed by notifyDataSetChanged are what change the rows. The value 1 here matches the
        // type set on each MediaGroup, the extra sent to ListMusicActivity and the folder type
        // saved by shuffle.
        folderAdapter = new FolderAdapter(getContext(), folders, 1, new FolderListener() {
            @Override
            public void onFolderClick(MediaGroup mediaGroup) {
                // Hides any open soft keyboard before leaving the list.
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
                Intent intent = new Intent(getContext(), ListMusicActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("name", mediaGroup.getName());
                try {
                    // If the host activity's handlePopupBack takes the intent and returns true, it
                    // is not started here; an exception from that call is ignored and the activity
                    // is started directly.
                    if (getMyActivity().handlePopupBack(intent)) {
                        return;
                    }
                } catch (Exception e) {
                }
                getContext().startActivity(intent);
            }

            @Override
            public void onFolderMore(final MediaGroup mediaGroup) {
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
                // Casts the context to MainActivityNew, so this view must live in that activity
                // for the popup to open.
                MediaPopups.showItemPopup((MainActivityNew) getContext(),  mediaGroup, recyclerView, new MediaPopups.ItemCallback() {
                    @Override
                    public void onDelete() {
                        try {
                            // Removing a group that is no longer in the list changes nothing, and
                            // the adapter is redrawn either way.
                            folders.remove(mediaGroup);
                        } catch (Exception ex) {

                        }
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onArtworkReset() {
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFavoriteChanged() {
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(folderAdapter);


        // A positive dy (scrolling down) hides the shuffle button; upward scrolls and a dy of 0,
        // which RecyclerView reports after a layout change, show it.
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

        // Every raw touch on the list goes to HomeFragment.dispatchTouch; when it returns true the
        // RecyclerView skips its own handling of that event, and with no handler the list handles
        // touches normally.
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
                // Only proceeds when ArtworkUtils.isClickAllowed returns true; otherwise the tap
                // is dropped.
                if (ArtworkUtils.isClickAllowed()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        if (folders.size() > 0) {

                            // Picks a folder, then a start song: with 3 folders index is 0..2, and
                            // if that folder has 5 songs array holds their 5 ids and random is
                            // 0..4. A folder with no songs makes nextInt(0) throw, and the catch
                            // below swallows it, so nothing plays.
                            int index = new Random().nextInt(folders.size());
                            int size = folders.get(index).getSongs().size();
                            long[] array = new long[size];
                            for (int i = 0; i < size; i++) {
                                array[i] = folders.get(index).getSongs().get(i).getId();
                            }

                            int random = new Random().nextInt(size);
                            PlaybackController.playFromList(getMyActivity(), array, random);

                            // Folder type, name and song are saved only after playFromList
                            // returns, so an exception from it leaves the previous values.
                            setting.setCurrentFolderType(1);
                            setting.setCurrentFolderName(folders.get(index).getName());
                            setting.setCurrentSong(array[random]);
                        }
                    }catch (Exception ex){

                    }
                }
            }
        });
        loadFolders();
    }

    // Slides the shuffle button out while scrolling down and back in otherwise.
    private void animateShuffle(boolean show) {
        // Requests that arrive while an animation runs are dropped, so a burst of scroll events
        // cannot stack animations.
        if (animating) return;
        if (show) {
            // A translation of 0 means the button is already shown, so no animation is restarted.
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
            // Any non-zero translation means the button is already hidden or moving away.
            if (shuffleButton.getTranslationY() != 0) return;
            animating = true;
            // Moves the button 68 dp down, converted to pixels for this screen, over 400 ms.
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
     * Each call starts a new task; it runs at construction and on every swipe refresh.
     */
    public void loadFolders() {
        new LoadFoldersTask().execute();
    }

    class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<MediaGroup>> {

        @Override
        protected ArrayList<MediaGroup> doInBackground(Void... arg0) {
            ArrayList<MediaGroup> list = new ArrayList<>();
            try {
                // The map key becomes the group name and its song list the contents. The sort
                // ignores case, so "beta", "Alpha" becomes "Alpha", "beta". An exception returns
                // whatever was built so far, possibly nothing.
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByFolder().entrySet
                        ()) {
                    MediaGroup mediaGroup = new MediaGroup(entry.getKey(), entry.getValue());
                    mediaGroup.setType(1);
                    list.add(mediaGroup);
                }
                Collections.sort(list, new Comparator<MediaGroup>() {

                    public int compare(MediaGroup obj, MediaGroup obj2) {
                        return obj.getName().compareToIgnoreCase(obj2.getName());
                    }
                });
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the no-data text while loading, but only when both views
            // exist.
            if (refreshLayout != null && noDataView != null) {
                refreshLayout.setRefreshing(true);
                noDataView.setVisibility(GONE);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> list) {
            super.onPostExecute(list);
            try {
                refreshLayout.setRefreshing(false);
                // Cleared and refilled rather than reassigned, because this is the instance the
                // adapter was given.
                folders.clear();
                folders.addAll(list);
                folderAdapter.notifyDataSetChanged();
                if (folders.size() == 0) {
                    noDataView.setVisibility(VISIBLE);
                } else {
                    noDataView.setVisibility(GONE);
                }
            } catch (Exception e) {
            }
        }
    }
}
