package ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ArtistActivity;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.PlaylistAdapter2;
import app.adapter.PlaylistListener;
import app.data.Playlist;
import app.home.HomeFragment;
import app.popup.MediaPopups;

import java.util.ArrayList;

/**
 * Playlists tab of the home screen: the favourite songs, the favourite artists, albums and
 * folders (ids -1, -2, -3) and the user's playlists. "Add songs" in a playlist's menu is handed to
 * the OnIdSelectedListener with the playlist id.
 */
public class PlaylistsPageView extends ListenerHostView {

    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextViewExt noDataView;
    private App app;
    private HomeFragment touchHandler;
    /**
     * May be null; then "Add songs" does nothing.
     */
    private OnIdSelectedListener addListener;

    /**
     * The adapter holds this list by reference, so it is only changed in place.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();

    public PlaylistsPageView(Context context, OnIdSelectedListener addListener, HomeFragment touchHandler) {
        super(context);
        this.addListener = addListener;
        this.touchHandler = touchHandler;
        initViews();
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();
        itemView = inflate(getContext(), R.layout.list_home_srl, null);
        addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Playlists have no shuffle action.
        IVFilterColor shuffleButton = itemView.findViewById(R.id.list_home_srl_ivShuffle);
        shuffleButton.setVisibility(GONE);
        noDataView = itemView.findViewById(R.id.list_home_srl_tvNoData);
        refreshLayout = itemView.findViewById(R.id.list_home_srl_swipeRefreshLayout);
        recyclerView = itemView.findViewById(R.id.list_home_srl_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is given the live list; refresh and delete change it in place.
        adapter = new PlaylistAdapter2(getContext(), playlists, new PlaylistListener() {
            @Override
            public void onPlaylistClick(Playlist playlist) {
                openPlaylist(playlist);
            }

            @Override
            public void onPlaylistMore(View v, final Playlist playlist) {
                MediaPopups.showPlaylistPopup(false, (Activity) getContext(), playlist, recyclerView, new MediaPopups.PlaylistCallback() {
                    @Override
                    public void onAddToPlaylist(long playlistId) {
                        if (addListener != null) {
                            addListener.onIdSelected(playlistId);
                        }
                    }

                    @Override
                    public void onRename() {
                        showRenameDialog(playlist);
                    }

                    @Override
                    public void onDelete() {
                        // Removed in place so the adapter's list stays the same object.
                        playlists.remove(playlist);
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
                // refresh runs on this thread and is done by now, so the spinner can stop at once.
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
     * The favourite artists, albums and folders open their own screens in favourites mode; every
     * other playlist opens its song list, with the id passed as the name.
     */
    private void openPlaylist(Playlist playlist) {
        Intent intent;
        // Ids -1, -2 and -3 are the fixed favourite entries. The favoritePlaylist flag opens each
        // one's own screen in favourites mode.
        if (playlist.getId() == -1) {
            intent = new Intent(getContext(), ArtistActivity.class);
            intent.putExtra("favoritePlaylist", true);
        } else if (playlist.getId() == -2) {
            intent = new Intent(getContext(), AlbumActivity.class);
            intent.putExtra("favoritePlaylist", true);
        } else if (playlist.getId() == -3) {
            intent = new Intent(getContext(), FolderActivity.class);
            intent.putExtra("favoritePlaylist", true);
        } else {
            intent = new Intent(getContext(), ListMusicActivity.class);
            // Type 0 with the id as text in name opens a playlist's songs. Example: playlist 12 is
            // sent as "12".
            intent.putExtra("type", 0);
            intent.putExtra("name", playlist.getId() + "");
        }
        getContext().startActivity(intent);
    }

    private void showRenameDialog(final Playlist playlist) {
        final Activity activity = (Activity) getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog can't be cancelled, so only Cancel or a valid Done closes it.
        builder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.view_dialog_add, null);
        builder.setView(view);

        final EditText input = view.findViewById(R.id.view_dialog_add_et);
        TextView cancelView = view.findViewById(R.id.view_dialog_add_tvCancel);
        TextView okView = view.findViewById(R.id.view_dialog_add_tvOk);
        TextView titleView = view.findViewById(R.id.view_dialog_add_tvDone);
        // The title view is left empty, and the ok button is relabelled "done".
        titleView.setText("");
        okView.setText(activity.getString(R.string.done));
        // The field starts with the current name.
        input.setText(playlist.getName());

        final AlertDialog dialog = builder.create();
        dialog.show();

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismiss, while the field still has its window
                // token.
                hideKeyboard(input);
                dialog.dismiss();
            }
        });
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and keeps the dialog open. A name made only of
                // spaces is not empty, so it passes.
                if (TextUtils.isEmpty(input.getText().toString())) {
                    Toast.makeText(activity, activity.getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name is read again here, so it is the text at the moment of the tap.
                playlist.setName(input.getText().toString());
                // Saved in the background; the row is redrawn at once from the changed object.
                playlist.persistAsync();
                adapter.notifyDataSetChanged();
                hideKeyboard(input);
                dialog.dismiss();
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads the playlists from the shared cache, so new, renamed or changed playlists show.
     */
    public void refresh() {
        try {
            // Cleared and refilled in place. If loading fails, the list can end up empty.
            playlists.clear();
            playlists.addAll(Playlist.loadAllPlaylists(app.database.playlistDao(), getContext()));
            for (Playlist playlist : playlists) {
                // Each playlist reloads its tracks so changes to its songs show.
                playlist.refreshTracks();
            }
        } catch (Exception e) {
        }
        // Runs even after a failure, so the rows and the no-data view match the list.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        noDataView.setVisibility(playlists.size() == 0 ? VISIBLE : GONE);
    }
}
