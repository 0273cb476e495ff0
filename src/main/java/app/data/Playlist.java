/*
 * Room entity for a row of the `playlist` table. It stores its songs as one delimited string of
 * track ids and keeps an in-memory list of the matching AudioData. loadAllPlaylists fills a static
 * cache once: it seeds a default playlist and three special favorites into an empty table, and
 * adds any missing favorite otherwise. The special favorites keep their items in a JSON array file
 * under the app's files directory, not in songIds. Song mutators rewrite songIds, mostly rebuild
 * tracks through refreshTracks, and write the row in the background through persistAsync.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AppExecutor;
import util.FileUtils;
import util.Logger;

@Entity(tableName = "playlist")
public class Playlist {
    /**
     * Not a column. loadAllPlaylists sets it on each cached playlist, and persistAsync
     * dereferences it, so a Playlist built elsewhere needs dao assigned before any mutator that
     * persists.
     */
    @Ignore
    public PlaylistDao dao;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id = 0;

    @ColumnInfo(name = "name")
    public String name = "";

    /**
     * Column `list` holds track ids joined by the delimiter, e.g. "12¥¥7¥¥30"; an empty string
     * means no songs.
     */
    @ColumnInfo(name = "list")
    public String songIds = "";

    /**
     * Stored in column last_listen, while dateModified below goes to add_date; these column names
     * are what Room reads and writes.
     */
    @ColumnInfo(name = "last_listen")
    public Date dateAdded = null;

    @ColumnInfo(name = "add_date")
    public Date dateModified = null;

    /**
     * Derived from songIds and not stored. A playlist read from the database starts with this list
     * empty until refreshTracks or setTracks runs.
     */
    @Ignore
    private ArrayList<AudioData> tracks = new ArrayList<>();

    @Ignore
    private String sortKey = "";

    /**
     * Set to true when the artist (-1) or album (-2) favorite files change; nothing in this class
     * sets them back to false.
     */
    public static boolean artistFavoriteChanged = false;

    public static boolean albumFavoriteChanged = false;

    /**
     * Computes the sort key eagerly; the no-arg constructor leaves it empty until getSortKey fills
     * it.
     */
    @Ignore
    public Playlist(long id, String name, String songIds, Date dateAdded, Date dateModified) {
        this.id = id;
        this.name = name;
        this.sortKey = FileUtils.toSortKey(name, true, true);
        this.songIds = songIds;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public Playlist() {

    }

    /**
     * Process-wide cache filled once by loadAllPlaylists and read by findPlaylistContaining; later
     * loads return this same list whatever dao or context they are given.
     */
    private static ArrayList<Playlist> ins;

    @Override
    public String toString() {
        return name;
    }

    // song ids are stored as one string joined by "¥¥"
    private void appendSongId(long id) {
        if (songIds.equals("")) {
            songIds = String.valueOf(id);
        } else {
            // Example: songIds "5" plus id 9 becomes "5¥¥9".
            songIds += "¥¥" + String.valueOf(id);
        }
    }

    // ids -1, -2 and -3 are the artist, album and folder favorites, whose items live in JSON files
    public static synchronized ArrayList<Playlist> loadAllPlaylists(PlaylistDao dao,
                                                                    Context context) {
        // Only the first call queries the database; the method is synchronized so two callers
        // cannot both build the cache.
        if (ins == null) {
            ins = new ArrayList<Playlist>();
            Playlist[] items = dao.getAll();
            if (items != null) {
                for (Playlist item : items) {
                    item.dao = dao;
                    ins.add(item);
                }
            }


            // An empty table seeds the default playlist with id 1 and the three special favorites.
            // Each insert and file write runs on AppExecutor, but each object joins the cache at
            // once with its preset id.
            if (ins.size() == 0) {
                Playlist playlist = new Playlist(1, context.getString(R.string.playlist_name_favorite), "", new Date(), new Date());
                playlist.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The id returned by insert replaces the preset value once the background
                        // insert has run.
                        playlist.id = dao.insert(playlist);
                    }
                });
                ins.add(playlist);

                Playlist playlist2 = new Playlist(-1, context.getString(R.string.playlist_name_artist_favorite), "", new Date(), new Date());
                playlist2.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playlist2.id = dao.insert(playlist2);
                        // Creates the favorite's item file holding an empty JSON array, named
                        // after the id that insert returned.
                        FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist2.id + ".txt"), new JSONArray().toString());
                    }
                });
                ins.add(playlist2);

                Playlist playlist3 = new Playlist(-2, context.getString(R.string.playlist_name_album_favorite), "", new Date(), new Date());
                playlist3.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playlist3.id = dao.insert(playlist3);
                        FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist3.id + ".txt"), new JSONArray().toString());
                    }
                });
                ins.add(playlist3);

                Playlist playlist4 = new Playlist(-3, context.getString(R.string.playlist_name_folder_favorite), "", new Date(), new Date());
                playlist4.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playlist4.id = dao.insert(playlist4);
                        FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist4.id + ".txt"), new JSONArray().toString());
                    }
                });
                ins.add(playlist4);
            } else {
                // When rows already exist, each special favorite is checked by id on its own and
                // only the missing ones are created, e.g. a table holding 1 and -2 gains -1 and
                // -3.
                Playlist[] playlistsById = dao.getPlaylistsById(-1);
                if (playlistsById == null || playlistsById.length == 0) {
                    Playlist playlist2 = new Playlist(-1, context.getString(R.string.playlist_name_artist_favorite), "", new Date(), new Date());
                    playlist2.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            playlist2.id = dao.insert(playlist2);
                            FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist2.id + ".txt"), new JSONArray().toString());
                        }
                    });
                    ins.add(playlist2);
                }

                playlistsById = dao.getPlaylistsById(-2);
                if (playlistsById == null || playlistsById.length == 0) {
                    Playlist playlist2 = new Playlist(-2, context.getString(R.string.playlist_name_album_favorite), "", new Date(), new Date());
                    playlist2.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            playlist2.id = dao.insert(playlist2);
                            FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist2.id + ".txt"), new JSONArray().toString());
                        }
                    });
                    ins.add(playlist2);
                }

                playlistsById = dao.getPlaylistsById(-3);
                if (playlistsById == null || playlistsById.length == 0) {
                    Playlist playlist2 = new Playlist(-3, context.getString(R.string.playlist_name_folder_favorite), "", new Date(), new Date());
                    playlist2.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            playlist2.id = dao.insert(playlist2);
                            FileUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + playlist2.id + ".txt"), new JSONArray().toString());
                        }
                    });
                    ins.add(playlist2);
                }
            }

        }
        return ins;
    }

    public static synchronized ArrayList<Playlist> getUserPlaylists(PlaylistDao dao,
                                                                    Context context, boolean showMostPlayed) {
        ArrayList<Playlist> list = new ArrayList<Playlist>();
        try {
            ArrayList<Playlist> playlists = loadAllPlaylists(dao, context);

            for (Playlist playlist : playlists) {
                // Leaves out the three special favorites; when showMostPlayed is true no playlist
                // passes this check and the result is empty.
                if (playlist.getId() != -1 && playlist.getId() != -2 && playlist.getId() != -3 && !showMostPlayed) {
                    list.add(playlist);
                }
            }

        } catch (Exception ex) {
            // A failure while loading is logged, and whatever was collected so far is returned.
            Logger.error("get instance playlist state", ex);
        }

        return list;

    }

    public static Playlist findPlaylistContaining(AudioData current) {
        // Searches only the cache, so it returns null before loadAllPlaylists has run. Otherwise
        // it returns the first cached playlist whose tracks hold a track with the same id.
        if (ins == null) {
            return null;
        }
        if (current == null) {
            return null;
        }
        for (Playlist playlist : ins) {
            for (AudioData item : playlist.getTracks()) {
                if (item != null && current.getId() == item.getId()) {
                    return playlist;
                }
            }
        }
        return null;
    }

    public void persistAsync() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes every column of this row by id with UPDATE OR ABORT on a background
                // thread; if no row has this id nothing is written, and callers get no completion
                // signal.
                dao.update(Playlist.this);
            }
        });
    }

    public void replaceExtItems(Context context, ArrayList<String> items) {
        if (getId() == -1) {
            artistFavoriteChanged = true;
        }
        if (getId() == -2) {
            albumFavoriteChanged = true;
        }
        // Special favorites keep their items at filesDir/ext/playlist/<id>.txt, e.g.
        // ext/playlist/-2.txt for the album favorites.
        File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");

        try {
            // The file is rebuilt from scratch as [{"name":item},...], so the earlier contents are
            // dropped and an empty items list writes "[]".
            JSONArray list = new JSONArray();
            for (String item : items) {
                JSONObject o = new JSONObject().put("name", item);
                list.put(o);
            }
            FileUtils.writeFile(file, list.toString());
        } catch (Exception ex) {
            Logger.log("removeExtItems: " + ex.getMessage());
        }
    }

    public void addExtItem(Context context, String path) {
        if (getId() == -1) {
            artistFavoriteChanged = true;
        }
        if (getId() == -2) {
            albumFavoriteChanged = true;
        }
        File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");

        try {
            // Appends to the current array without checking for an equal name, so adding the same
            // path twice stores it twice; a file that is not valid JSON is logged and left
            // unchanged.
            JSONArray list = new JSONArray(FileUtils.readFile(file));
            JSONObject o = new JSONObject().put("name", path);
            list.put(o);
            FileUtils.writeFile(file, list.toString());
        } catch (Exception ex) {
            Logger.log("removeExtItems: " + ex.getMessage());
        }
    }

    public void addSong(Long id) {
        if (songIds.equals("")) {
            songIds = String.valueOf(id);
        } else {
            songIds += "¥¥" + String.valueOf(id);
        }
        refreshTracks();
        persistAsync();
    }

    /**
     * All ids are appended before one refresh and one background update, instead of one of each
     * per id.
     */
    public void addSongs(long[] ids) {
        for (long id : ids) {
            appendSongId(id);
        }
        refreshTracks();
        persistAsync();
    }

    public boolean hasExtItem(Context context, String path) {
        try {
            File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");
            // A file that reads as empty is first set to "[]" so that the parse below has an array
            // to read.
            if (FileUtils.readFile(file).isEmpty()) {
                FileUtils.writeFile(file, new JSONArray().toString());
            }

            JSONArray list = new JSONArray(FileUtils.readFile(file));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                // Compares the stored name with equals, so matching is exact and case-sensitive.
                if (o.get("name").equals(path)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.log("check Favorite ext: " + ex.getMessage());
        }
        return false;
    }

    public String getAlbumArt() {
        String uri = "";
        try {
            // Returns the first non-empty album art in track order. If there is none, it returns
            // what the last non-null track gave, or "" when there are no tracks.
            for (AudioData track : tracks) {
                if (track != null) {
                    uri = track.getAlbumArt();
                    if (!TextUtils.isEmpty(uri)) {
                        return uri;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return uri;
    }

    public Bitmap getThumbnail(Context context) {
        // ContentResolver.loadThumbnail exists only from Android Q, so older versions get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        if (tracks == null) {
            return null;
        }
        Bitmap thumbnail = null;

        try {
            for (AudioData audio : tracks) {
                if (audio != null) {
                    try {
                        // A failure on one track is swallowed and the loop moves on; the first
                        // track that yields a non-recycled bitmap ends the search.
                        Bitmap bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()),
                                new Size(context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size), context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size)),
                                null);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            thumbnail = bitmap;
                        }

                    } catch (Exception ex) {

                    }
                }
                if (thumbnail != null) {
                    break;
                }
            }

        } catch (Exception ex) {

        }

        return thumbnail;
    }

    public int getExtItemCount(Context context) {
            // Only the special favorites keep items in a file; every other playlist reports 0
            // here, whatever songIds holds.
            if (getId() == -1 || getId() == -2 || getId() == -3) {
                File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");
                if (FileUtils.readFile(file).isEmpty()) {
                    FileUtils.writeFile(file, new JSONArray().toString());
                }
                try {
                    JSONArray list = new JSONArray(FileUtils.readFile(file));
                    return list.length();
                } catch (Exception ex) {
                    return 0;
                }
            } else {
                return 0;
            }
        }

    public long getId() {
        return id;
    }

    /**
     * Unlike getSongIdList, an empty songIds gives a zero-length array here. "12¥¥7" gives {12,
     * 7}, and a part that is not a number throws NumberFormatException.
     */
    public long[] getSongIdArray() {
        if (songIds.equals("")) {
            return new long[0];
        }
        String[] songIdArray = songIds.split("¥¥");
        if (songIdArray.length == 0) {
            return null;
        }
        long[] ids = new long[songIdArray.length];
        for (int i = 0; i < songIdArray.length; i++) {
            ids[i] = Long.parseLong(songIdArray[i]);
        }
        return ids;
    }

    public ArrayList<String> getExtItemNames(Context context) {
        ArrayList<String> items = new ArrayList<>();
        try {
            File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");
            try {
                // A missing or malformed file is logged and gives an empty list; entries read
                // before a bad one are kept.
                JSONArray list = new JSONArray(FileUtils.readFile(file));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    items.add(o.getString("name"));
                }
            } catch (Exception ex) {
                Logger.log("removeExtItems: " + ex.getMessage());
            }
        } catch (Exception ex) {

        }
        return items;
    }

    public String getName() {
        return name;
    }

    public String getSortKey() {
        // Computed on first use when the object was built without the five-argument constructor or
        // setName.
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = FileUtils.toSortKey(name, true, true);
        }
        return sortKey;
    }

    /**
     * Returns the live list, not a copy, so callers see later refreshTracks changes and can alter
     * it.
     */
    public ArrayList<AudioData> getTracks() {
        return tracks;
    }


    public Long[] getSongIdList() {
        // An empty songIds gives null here, which refreshTracks and the remove methods treat as no
        // songs.
        if (songIds.equals("")) {
            return null;
        }
        String[] songIdArray = songIds.split("¥¥");
        if (songIdArray.length == 0) {
            return null;
        }
        Long[] ids = new Long[songIdArray.length];
        for (int i = 0; i < songIdArray.length; i++) {
            ids[i] = Long.parseLong(songIdArray[i]);
        }
        return ids;
    }

    public void refreshTracks() {
        // Rebuilds tracks in songIds order and skips ids not found in DataHolderNew's map. As a
        // result tracks can be shorter than the id list, and positions can differ between the two.
        tracks.clear();

        Long[] ids = getSongIdList();
        if (ids == null) {
            return;
        }
        for (long id : ids) {
            if (DataHolderNew.getListMusicById().get(id) != null) {
                tracks.add(DataHolderNew.getListMusicById().get(id));
            }
        }
    }

    public void removeSongAt(int position) {
        Long[] playlistSongIds = getSongIdList();
        // position indexes the id list, not tracks; a negative or out-of-range position changes
        // nothing and persists nothing.
        if (position < 0 || playlistSongIds == null || !(playlistSongIds.length > position)) {
            return;
        }
        if (playlistSongIds.length == 1) {
            setSongIds(new Long[0]);
            return;
        }

        // Copies the ids around the removed slot, e.g. {4, 9, 2} with position 1 becomes {4, 2}.
        Long[] temp = playlistSongIds;
        playlistSongIds = new Long[temp.length - 1];
        for (int j = 0; j < position; j++) {
            playlistSongIds[j] = temp[j];
        }
        for (int j = position; j < temp.length - 1; j++) {
            playlistSongIds[j] = temp[j + 1];
        }
        setSongIds(playlistSongIds);
    }

    public void removeSong(long mediaId) {
        Long[] playlistSongIds = getSongIdList();
        if (playlistSongIds == null || playlistSongIds.length <= 0) {
            return;
        }

        // Removes every occurrence of mediaId, not just the first, comparing the unboxed values.
        // An id that is not in the list still rewrites and persists the same list.
        ArrayList<Long> newSongIds = new ArrayList<Long>();
        for (int i = 0; i < playlistSongIds.length; i++) {
            if (playlistSongIds[i] != mediaId) {
                newSongIds.add(playlistSongIds[i]);
            }
        }
        Long[] longArray = new Long[newSongIds.size()];
        for (int i = 0; i < newSongIds.size(); i++) {
            longArray[i] = newSongIds.get(i);
        }
        setSongIds(longArray);
    }

    public void removeExtItem(Context context, String path) {
        if (getId() == -1) {
            artistFavoriteChanged = true;
        }
        if (getId() == -2) {
            albumFavoriteChanged = true;
        }
        File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId() + ".txt");

        try {
            JSONArray list = new JSONArray(FileUtils.readFile(file));
            // Only the first entry with a matching name is removed; the file is rewritten even
            // when nothing matched.
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (o.get("name").equals(path)) {
                    list.remove(i);
                    break;
                }
            }
            FileUtils.writeFile(file, list.toString());
        } catch (Exception ex) {
            Logger.log("removeExtItems: " + ex.getMessage());
        }
    }

    public void setTracks(ArrayList<AudioData> newTracks) {
        StringBuilder s = new StringBuilder();
        // Builds songIds from each track's id, e.g. tracks with ids 3 and 8 give "3¥¥8". A null
        // element throws before songIds is assigned.
        if (newTracks == null || newTracks.size() == 0) {
            songIds = "";
        } else {
            for (int i = 0; i < newTracks.size() - 1; i++) {
                s.append(newTracks.get(i).getId());
                s.append("¥¥");
            }
            s.append(newTracks.get(newTracks.size() - 1).getId());
            songIds = s.toString();
        }

        tracks.clear();
        // A null newTracks leaves the tracks empty.
        if (newTracks != null) {
            // tracks takes the given objects directly rather than going through refreshTracks, so
            // it can hold tracks that are missing from DataHolderNew.
            tracks.addAll(newTracks);
        }

        persistAsync();
    }

    public void setSongIds(Long[] ids) {
        StringBuilder s = new StringBuilder();
        // Joins ids the same way as setTracks, e.g. {3, 8} gives "3¥¥8", and null or empty clears
        // songIds. Tracks are then rebuilt from the map and the row is updated in the background.
        if (ids == null || ids.length == 0) {
            songIds = "";
        } else {
            for (int i = 0; i < ids.length - 1; i++) {
                s.append(ids[i]);
                s.append("¥¥");
            }
            s.append(ids[ids.length - 1]);
            songIds = s.toString();
        }
        refreshTracks();
        persistAsync();
    }

    /**
     * Changes only the in-memory name and sort key; no database write happens until something
     * calls persistAsync.
     */
    public void setName(String name) {
        this.name = name;
        this.sortKey = FileUtils.toSortKey(name, true, true);
    }
}
