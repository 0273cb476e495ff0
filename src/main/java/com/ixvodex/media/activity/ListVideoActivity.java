/*
 * Lists video folders by querying MediaStore on a background executor, grouping the rows by parent
 * directory, sorting the folders and handing the result to the UI thread, which refills the list
 * the adapter shares. loadFolders runs once on create and again whenever the folder popup reports
 * a deletion. Popup open and close events arrive on the event bus and fade a dimming background in
 * and out. The back key first closes an open popup and only then leaves the screen.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.adapter.PlaylistAdapter;
import app.adapter.PlaylistClickListener;
import app.base.ThemeActivity;
import app.model.MediaFolder;
import app.popup.MediaPopups;
import model.VideoItem;
import common.ActionEvent;
import util.AppExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device's video folders, from MediaStore. A folder opens its videos (SelectVideoConvert in
 * play mode, whose tap starts VideoActivity); its more button opens the video folder popup (play
 * all, share, delete).
 */
public class ListVideoActivity extends ThemeActivity {

    /**
     * The adapter is built over this very list, so it is only cleared and refilled on the UI
     * thread, never replaced, and the adapter is notified afterwards.
     */
    private ArrayList<MediaFolder> folders = new ArrayList<>();
    private PlaylistAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private View popupBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video);
        popupBackground = findViewById(R.id.activity_list_video_bgPopup);
        progressBar = findViewById(R.id.activity_list_video_pb);
        emptyView = findViewById(R.id.activity_list_video_tvNoData);
        findViewById(R.id.activity_list_video_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.activity_list_video_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter(this, folders, new PlaylistClickListener() {
            @Override
            public void onPlaylistClick(MediaFolder playlist) {
                Intent intent = new Intent(ListVideoActivity.this, SelectVideoConvert.class);
                intent.putExtra("style", 1);
                // Only the folder path is passed on; the next screen has to find that folder's
                // videos from it.
                intent.putExtra("path", playlist.getPath());
                startActivity(intent);
            }

            @Override
            public void onPlaylistMoreClick(MediaFolder playlist) {
                MediaPopups.showVideoFolderPopup(ListVideoActivity.this, playlist, recyclerView, new MediaPopups.VideoCallback() {
                    @Override
                    public void onDeleted() {
                        // After a delete the whole list is read again from MediaStore rather than
                        // edited in place, so it shows whatever MediaStore holds once the delete
                        // is done.
                        loadFolders();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        loadFolders();
    }

    /**
     * Groups the videos by the folder that holds them, folders sorted by name and videos newest
     * first.
     */
    private void loadFolders() {
        // The spinner stays up and the empty label stays hidden until the UI-thread block at the
        // end of the query sets both again.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Keyed by the parent directory path, so the first video seen in a directory
                // creates its folder and later ones join it.
                final LinkedHashMap<String, MediaFolder> byPath = new LinkedHashMap<>();
                // The VideoItem constructor below reads columns by index 0 to 6 in this order, so
                // adding or moving a column means changing those indexes too.
                String[] projection = {BaseColumns._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
                Cursor cursor = null;
                try {
                    // Rows arrive newest first by DATE_ADDED, and each video is appended to its
                    // folder in cursor order, which keeps every folder's items newest first.
                    cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            VideoItem video = new VideoItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6));
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId());
                            video.setUri(uri);
                            // For example /storage/emulated/0/Movies/a.mp4 gives the folder
                            // /storage/emulated/0/Movies; a path with no parent directory is
                            // skipped.
                            File parent = new File(cursor.getString(1)).getParentFile();
                            if (parent == null) {
                                continue;
                            }
                            MediaFolder folder = byPath.get(parent.getPath());
                            if (folder == null) {
                                folder = new MediaFolder(parent.getPath());
                                byPath.put(parent.getPath(), folder);
                            }
                            folder.getItems().add(video);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The folders are ordered by name ignoring case, so "camera" comes before "Movies"
                // whatever order the cursor found them in.
                final ArrayList<MediaFolder> result = new ArrayList<>(byPath.values());
                Collections.sort(result, new Comparator<MediaFolder>() {
                    public int compare(MediaFolder a, MediaFolder b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query can finish after the screen has been destroyed; this check
                        // keeps the block from touching views that are gone.
                        if (isDestroyed()) return;
                        folders.clear();
                        folders.addAll(result);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // With no videos, or a failed query that left the map empty, the empty
                        // label shows instead of the list.
                        emptyView.setVisibility(folders.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first back press; the screen closes only when dismissPopup
        // reports that nothing was open.
        if (MediaPopups.dismissPopup())
            return;
        super.onBackPressed();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_list_file_open_popup":
                    popupBackground.setVisibility(View.VISIBLE);
                    // Clearing the listener drops any fade-out listener still attached, so a close
                    // animation that ends late cannot hide the background after it was opened
                    // again.
                    popupBackground.animate().setDuration(400).alpha(1f).setListener(null).start();
                    break;
                case "action_list_file_close_popup":
                    popupBackground.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The background goes GONE only once it has fully faded to
                            // transparent, so the fade-out stays visible.
                            popupBackground.setVisibility(View.GONE);
                        }
                    }).start();
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
