/*
 * Lists previously watched videos stored as JSON in a history file under the app's files
 * directory, and lets the user play or delete them. LoadHistoryTask reads the file off the UI
 * thread, fills historyItems, the list shared with HistoryAdapter, and toggles an empty-list
 * message. Opening an entry hands the whole list and the tapped position to App and starts
 * OverlayServiceYoutube, after checking overlay permission on Android M and up. Deleting removes
 * the entry from the file by id and from the shown list by position.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.player.app.BaseActivity;
import lib.player.app.adapter.HistoryAdapter;
import lib.player.app.adapter.HistoryItemListener;
import lib.player.app.youtube.HistoryData;
import common.media.base.data.model.VideoInfo;
import util.FileUtils;

import com.google.gson.Gson;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YoutubeHistoryActivity extends BaseActivity {

    private App app;

    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    private TextView emptyView;

    /**
     * Backing list shared with historyAdapter. The shown code only clears, fills or removes from
     * it in place and never replaces it, so the adapter keeps seeing the current contents.
     */
    private ArrayList<VideoInfo> historyItems = new ArrayList<>();

    class LoadHistoryTask extends AsyncTask<Void, Void, ArrayList<VideoInfo>> {

        /**
         * onPostExecute updates the activity only while this reference still resolves.
         */
        private WeakReference<YoutubeHistoryActivity> activityRef;

        public LoadHistoryTask(YoutubeHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<VideoInfo> doInBackground(Void... voids) {
            // Any exception while reading or parsing the file yields an empty list rather than an
            // error. The path comes from the enclosing activity's files directory.
            ArrayList<VideoInfo> list = new ArrayList<>();
            try {
                File file = new File(getFilesDir().getPath() + "/youtube/history.txt");
                HistoryData data = new Gson().fromJson(FileUtils.readFile(file), HistoryData.class);
                list.addAll(data.getItems());
            } catch (Exception ignored) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoInfo> list) {
            super.onPostExecute(list);

            if (activityRef != null && activityRef.get() != null) {
                YoutubeHistoryActivity activity = activityRef.get();
                activity.historyItems.clear();
                activity.historyItems.addAll(list);
                activity.historyAdapter.notifyDataSetChanged();
                // An empty result shows the no-data text; otherwise it is hidden.
                if (activity.historyItems.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                } else {
                    activity.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_history);

        app = super.app;
        emptyView = (TextView) findViewById(R.id.activity_youtube_history_tvNoData);
        emptyView.setTypeface(BaseTypeface.getInstance().getRegular());

        ImageView back = (ImageView) findViewById(R.id.activity_youtube_history_actionbar_ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        historyList = (RecyclerView) findViewById(R.id.activity_youtube_history_rcView);
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyAdapter = new HistoryAdapter(context, historyItems, new HistoryItemListener() {
            @Override
            public void onOpen(int pos) {
                // From Android M on, drawing over other apps needs permission; without it the user
                // is sent to RequestDrawPermission and playback does not start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Intent intent = new Intent(context, RequestDrawPermission.class);
                        startActivity(intent);
                        return;
                    }
                }

                // The service is given the whole history list and the tapped position, not just
                // the tapped video.
                app.setPlayingList(historyItems, pos);
                Intent intent = new Intent(context, OverlayServiceYoutube.class);
                startService(intent);
            }

            @Override
            public void onDelete(int pos) {
                // Only the first file entry whose id matches the tapped item is removed. The shown
                // list is then trimmed by position whether or not the file update succeeded.
                VideoInfo item = historyItems.get(pos);
                File file = new File(getFilesDir().getPath() + "/youtube/history.txt");
                try {
                    HistoryData data = new Gson().fromJson(FileUtils.readFile(file), HistoryData.class);
                    for (VideoInfo child : data.getItems()) {
                        if (item.getId().equals(child.getId())) {
                            data.getItems().remove(child);
                            // Breaking right after remove stops the for-each from continuing over
                            // the list it just changed.
                            break;
                        }
                    }
                    FileUtils.writeFile(file, new Gson().toJson(data));
                } catch (Exception ignored) {
                }

                historyItems.remove(pos);
                historyAdapter.notifyDataSetChanged();
                if (historyItems.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }, false);

        historyList.setAdapter(historyAdapter);

        TextView title = (TextView) findViewById(R.id.activity_youtube_history_tvTitle);
        title.setTypeface(BaseTypeface.getInstance().getRegular());

        // A dark theme recolors only the title, the empty text and the back icon; a light theme
        // keeps the layout's own values.
        if (!app.isLightTheme()) {
            title.setTextColor(ContextCompat.getColor(context, R.color.theme_dar_color));
            emptyView.setTextColor(ContextCompat.getColor(context, R.color.theme_dar_color));
            back.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
        }

        // Loading starts only after the adapter is attached, so the task's results land in the
        // list the adapter already shows.
        new LoadHistoryTask(this).execute();
    }
}
