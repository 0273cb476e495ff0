/*
 * Extends a playlist row with a list of online videos, stored as JSON in a per-playlist file under
 * the app's files directory. getAll splits the shared playlists into video and non-video ones,
 * wrapping plain rows in this type. Reads go through readVideos. Every add or clear rewrites the
 * whole file through writeVideos, which also marks the row as a video playlist.
 */
package com.ixvodex.media.setting.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.Playlist;
import app.data.PlaylistDao;
import common.media.base.data.model.VideoInfo;
import util.FileUtils;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * A playlist row that holds online videos. The videos are kept as JSON in
 * files/youtube/playlist/<id>.txt; a playlist with that file is a video playlist.
 */
public class ScanSetting extends Playlist {
    /**
     * Set only by writeVideos, the wrapping constructor or setYoutube; getAll trusts this flag
     * over the file check for rows that are already of this type.
     */
    private boolean youtube = false;

    public ScanSetting() {
        super(0, "", "", new Date(), new Date());
    }

    /**
     * Copies the row's fields and its dao, so the wrapper refers to the same stored playlist.
     */
    private ScanSetting(Playlist playlist) {
        super(playlist.id, playlist.name, playlist.songIds, playlist.dateAdded, playlist.dateModified);
        dao = playlist.dao;
        youtube = true;
    }

    /**
     * The shared list of all playlists.
     */
    public static ArrayList<Playlist> getList(PlaylistDao dao, Context context) {
        return loadAllPlaylists(dao, context);
    }

    /**
     * The video playlists when youtube is true, else the other playlists that hold no videos.
     */
    public static ArrayList<ScanSetting> getAll(PlaylistDao dao, Context context, boolean youtube) {
        ArrayList<ScanSetting> list = new ArrayList<>();
        for (Playlist playlist : getList(dao, context)) {
            // A plain row counts as video only if its file exists. For example, id 7 with
            // files/youtube/playlist/7.txt present passes when youtube is true.
            boolean isVideo = playlist instanceof ScanSetting ? ((ScanSetting) playlist).youtube : videoFile(context, playlist.id).exists();
            if (isVideo == youtube) {
                list.add(playlist instanceof ScanSetting ? (ScanSetting) playlist : new ScanSetting(playlist));
            }
        }
        return list;
    }

    public void setYoutube(boolean youtube) {
        this.youtube = youtube;
    }

    public ArrayList<VideoInfo> getVideos(Context context) {
        ArrayList<VideoInfo> videos = readVideos(context);
        // readVideos gives null when the file cannot be parsed, so callers of this method always
        // get a list, never null.
        return videos != null ? videos : new ArrayList<VideoInfo>();
    }

    private ArrayList<VideoInfo> readVideos(Context context) {
        File file = videoFile(context, id);
        if (!file.exists()) {
            return new ArrayList<VideoInfo>();
        }
        try {
            ArrayList<VideoInfo> videos = new Gson().fromJson(FileUtils.readFile(file), new TypeToken<ArrayList<VideoInfo>>() {
            }.getType());
            return videos != null ? videos : new ArrayList<VideoInfo>();
        } catch (Exception e) {
            Logger.error("read playlist videos: " + e.getMessage());
            // Null, unlike the empty list for a missing file, tells addVideo and addItems not to
            // write.
            return null;
        }
    }

    public void clearVideos(Context context) {
        writeVideos(context, new ArrayList<VideoInfo>());
    }

    public void addVideo(Context context, VideoInfo video) {
        ArrayList<VideoInfo> videos = readVideos(context);
        // Stopping here keeps an unreadable file from being replaced by a list holding only the
        // new video.
        if (videos == null) {
            return;
        }
        videos.add(video);
        writeVideos(context, videos);
    }

    public void addItems(Context context, ArrayList<VideoInfo> items) {
        ArrayList<VideoInfo> videos = readVideos(context);
        if (videos == null) {
            return;
        }
        videos.addAll(items);
        writeVideos(context, videos);
    }

    private void writeVideos(Context context, ArrayList<VideoInfo> videos) {
        // Writing even an empty list, as clearVideos does, creates the file, so getAll keeps
        // counting the playlist as video.
        youtube = true;
        FileUtils.writeFile(videoFile(context, id), new Gson().toJson(videos));
    }

    private static File videoFile(Context context, long id) {
        return new File(context.getFilesDir().getPath() + "/youtube/playlist/" + id + ".txt");
    }
}
