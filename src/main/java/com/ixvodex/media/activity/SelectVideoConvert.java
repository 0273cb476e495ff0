/*
 * Lists the device's videos from the MediaStore, optionally limited to one folder, and lets the
 * user either open one in the video player or send it to the converter. onCreate reads the "style"
 * and "path" extras, wires the adapter, search bar and back button, then calls loadVideos.
 * loadVideos queries on a background executor, refills the application-wide entry list from
 * App.getEntries, and then copies that list into videoList on the UI thread. Each change to the
 * search text starts a VideoSearchTask, which filters the application-wide entries and replaces
 * the contents of videoList with the matches. videoList is what the adapter shows, while the App
 * entries are the full set that searches and the player's position index refer to.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import util.AppExecutor;
import util.FileUtils;
import util.Logger;

import app.base.ThemeActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.adapter.VideoActionListener;
import app.adapter.VideoListAdapter;

import model.VideoItem;

import app.popup.MediaPopups;

import common.ActionEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVideoConvert extends ThemeActivity {
    private TextView titleView;
    private ImageView searchIcon;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private App mediaApp;
    private View popupBackground;
    /**
     * Null or empty means no folder filter, because loadVideos tests it with TextUtils.isEmpty; a
     * missing "path" extra can leave it null.
     */
    private String path = "";
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * The same list object is handed to the adapter in onCreate and is never reassigned; it is
     * only cleared, refilled or trimmed in place, and then notifyDataSetChanged is called.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Also passed to the adapter as the boolean style == 1 and switches the title to the video
     * title when it is 1.
     */
    private int style = 0;//0: convert, 1 : play
    /**
     * Holds the most recent filter task so the next keystroke can cancel it before starting
     * another.
     */
    private VideoSearchTask searchTask = null;

    /**
     * Clearing the text fires the TextWatcher below, so a new search runs with the emptied query
     * before the bar is hidden.
     */
    public void hideSearchBar() {
        searchInput.setText("");
        searchInput.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchIcon.setImageResource(R.drawable.ic_search_white_48dp);
    }

    /**
     * The icon switches to a close image here and back to search in hideSearchBar, but the click
     * handler decides by whether searchInput is shown, not by the icon.
     */
    public void showSearchBar() {
        searchInput.setText("");
        searchInput.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the forced soft keyboard opens for the search field.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchIcon.setImageResource(R.drawable.ic_close_white_48dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_converter);
        mediaApp = (App) getApplication();
        popupBackground = findViewById(R.id.activity_select_video_converter_bgPopup);
        try {
            // If the intent has no extras, getExtras returns null and the exception is swallowed,
            // leaving style 0 (convert) and path "". With extras but no "style" key, getInt also
            // gives 0.
            style = getIntent().getExtras().getInt("style");
            path = getIntent().getExtras().getString("path");
        } catch (Exception e) {
        }
        progressBar = (ProgressBar) findViewById(R.id.activity_video_pb);
        emptyView = (TextView) findViewById(R.id.activity_video_tvNoData);
        // The adapter is built before recyclerView is assigned; the listener reads recyclerView
        // only when a more button is tapped, by which time onCreate has set it.
        adapter = new VideoListAdapter(activity, videoList, new VideoActionListener() {
            @Override
            public void onVideoClick(int position) {
                // Guards against a position from a row that no longer exists after a search or
                // delete shrank videoList.
                if (videoList.size() > position) {
                    if (style == 1) {
                        VideoItem videoItem = videoList.get(position);
                        Intent intent = new Intent(activity, VideoActivity.class);
                        // The index is looked up in the App entries, not in videoList, because
                        // videoList may hold only search matches; indexOf gives -1 if the item is
                        // no longer in the entries.
                        intent.putExtra("position", mediaApp.getEntries().indexOf(videoItem));
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(activity, VideoConverter.class);
                        intent.putExtra("videoItem", (Serializable) videoList.get(position));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onVideoMoreClick(VideoItem videoItem) {
                MediaPopups.showVideoPopup(SelectVideoConvert.this, videoItem, recyclerView, new MediaPopups.VideoCallback() {
                    @Override
                    public void onDeleted() {
                        try {
                            // Removing the item from both lists keeps later searches, which read
                            // the App entries, from bringing the deleted video back.
                            mediaApp.getEntries().remove(videoItem);
                            videoList.remove(videoItem);
                        } catch (Exception e) {

                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        }, style == 1);
        recyclerView = (RecyclerView) findViewById(R.id.activity_video_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.activity_select_video_converter_actionbar_tvTitle);
        titleView.setTypeface(BaseTypeface.getInstance().getMedium());
        // For any other style the title stays as the layout defines it.
        if (style == 1)
            titleView.setText(getString(R.string.video_title));
        ImageView back = (ImageView) findViewById(R.id.activity_select_video_converter_actionbar_ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchIcon = (ImageView) findViewById(R.id.activity_select_video_converter_actionbar_ivSearch);
        searchInput = (EditText) findViewById(R.id.activity_select_video_converter_actionbar_etSearch);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles purely on the field's visibility, so the first tap shows the bar and the
                // next hides it.
                if (searchInput.isShown()) {
                    hideSearchBar();
                } else {
                    showSearchBar();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cancelling an unfinished AsyncTask means its onPostExecute is not called, so a
                // slower older search cannot overwrite a newer result.
                if (searchTask != null && !searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = new VideoSearchTask(SelectVideoConvert.this);
                // The query goes through FileUtils.normalize with the same flags that
                // doInBackground applies to each name, so both sides of the contains check are in
                // the same form.
                searchTask.execute(FileUtils.normalize(searchInput.getText().toString(), true, true));

            }
        });


        loadVideos();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent) {
        try {
            switch (actionEvent.getAction()) {
                case "action_list_file_open_popup":
                    popupBackground.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            popupBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    popupBackground.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            popupBackground.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("Recycle")
    private void loadVideos() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(400);
                } catch (Exception e) {
                }

                String[] projection = {BaseColumns._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    mediaApp.getEntries().clear();
                    if (cursor.moveToFirst()) {
                        do {
                            // Only keep videos from the requested folder, if one was given
                            String upFolder = new File(cursor.getString(1)).getParent();
                            // The parent folder must equal path exactly, e.g. path
                            // "/sdcard/Movies" keeps "/sdcard/Movies/a.mp4" but drops
                            // "/sdcard/Movies/x/b.mp4".
                            if (TextUtils.isEmpty(path) || path.equals(upFolder)) {
                                VideoItem video = new VideoItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6));
                                try {
                                    // Builds the item's content URI by appending its row id to the
                                    // external video URI, e.g. id 42 gives that base URI ending in
                                    // /42; a failure leaves the item without a URI but still adds
                                    // it.
                                    Uri originalVideoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId());
                                    video.setUri(originalVideoUri);
                                } catch (Exception e) {

                                }
                                mediaApp.getEntries().add(video);
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query can outlast the screen, so the UI is not touched once the
                        // activity is destroyed.
                        if (isDestroyed()) return;


                        // addAll appends without clearing; loadVideos is only called from
                        // onCreate, when videoList is still empty.
                        videoList.addAll(mediaApp.getEntries());
                        if (videoList.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });


    }

    /**
     * Filters on a background thread and posts the result back to the activity through a weak
     * reference. As an inner class, doInBackground reads mediaApp directly from the outer
     * activity.
     */
    class VideoSearchTask extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        private WeakReference<SelectVideoConvert> activityRef;

        VideoSearchTask(SelectVideoConvert selectActivity) {
            activityRef = new WeakReference<>(selectActivity);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... objects) {
            ArrayList<VideoItem> items = new ArrayList<>();
            try {
                // A name is kept when its normalized form contains the query as a substring; an
                // entry with an empty or null name always matches. Any exception ends the scan and
                // returns the matches found so far.
                for (VideoItem s : mediaApp.getEntries()) {
                    if (!TextUtils.isEmpty(s.getName())) {
                        if (FileUtils.normalize(s.getName(), true, true).contains(objects[0]))
                            items.add(s);
                    } else {
                        items.add(s);
                    }
                }
            } catch (Exception e) {

            }


            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            // Null here means the activity has been garbage collected, and the result is dropped.
            SelectVideoConvert selectActivity = activityRef.get();
            if (selectActivity != null) {
                Logger.log("mainActivity còn nguyên");
                // Replaces the shown contents in place, so the adapter keeps working with the same
                // list object.
                selectActivity.videoList.clear();
                selectActivity.videoList.addAll(videos);
                selectActivity.adapter.notifyDataSetChanged();
            } else {
                Logger.logError("mất cmn mainActivity rồi");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
