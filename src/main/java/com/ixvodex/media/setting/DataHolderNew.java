/*
 * Holds the app-wide music library in static fields: every song in a sorted list, lookup by id,
 * groupings by first letter of the title, folder, artist and album, and cover-art paths for each
 * group. load rebuilds all of this on a background thread from the media store, saved tag
 * overrides, favorites and playlists, then calls the queued listeners. Callers register through
 * the public load method, which starts a rebuild only when none is running. The delete methods
 * remove songs from the shared collections in place.
 */
package com.ixvodex.media.setting;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.media.MediaUtils;
import com.ixvodex.media.setting.model.AppDatabase;

import util.FileUtils;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import model.MediaGroup;

import model.SongInfo;

import app.data.FavoriteEntity;
import app.data.Playlist;

public class DataHolderNew {
  /**
   * Callers waiting for the running load; it is cleared after they are notified and is accessed
   * while synchronized on itself.
   */
  private static final ArrayList<DataHolderNewListener> listeners = new ArrayList<>();
  /**
   * 0 means no load is running and 1 means a load thread is running; the thread resets it to 0 at
   * the end, so a later load call starts a fresh rebuild.
   */
  private static int statusLoading = 0;
  /**
   * Keyed by the upper-cased first character of the display name.
   */
  public static HashMap<String, ArrayList<AudioData>> listMusicByName = new HashMap<>();
  public static HashMap<String, ArrayList<AudioData>> listMusicByArtist = new HashMap<>();
  public static HashMap<String, ArrayList<AudioData>> listMusicByAlbum = new HashMap<>();
  /**
   * Keyed by the parent directory path of the song file.
   */
  public static HashMap<String, ArrayList<AudioData>> listMusicByFolder = new HashMap<>();
  public static HashMap<Long, AudioData> listMusicById = new HashMap<>();
  public static ArrayList<AudioData> listMusicAllSorted = new ArrayList<>();
  /**
   * Each map holds the first non-empty album-art path seen for each artist, album or folder; load
   * does not reset these maps, so entries persist across reloads.
   */
  public static HashMap<String, String> folderArtByArtist = new HashMap<>();
  public static HashMap<String, String> folderArtByAlbum = new HashMap<>();
  public static HashMap<String, String> folderArtByFolder = new HashMap<>();

  /**
   * Album and artist details keyed by album id and artist id; load reads them to fill in each
   * song's album, art and artist.
   */
  public static HashMap<Long, AudioData> lisAlbum = new HashMap<>();
  public static HashMap<Long, AudioData> listArtist = new HashMap<>();

  public static HashMap<String, String> getFolderArtByAlbum() {
    return folderArtByAlbum;
  }

  public static HashMap<String, String> getFolderArtByArtist() {
    return folderArtByArtist;
  }

  public static HashMap<String, String> getFolderArtByFolder() {
    return folderArtByFolder;
  }

  public static HashMap<Long, AudioData> getLisAlbum() {
    return lisAlbum;
  }

  public static HashMap<Long, AudioData> getListArtist() {
    return listArtist;
  }

  public static ArrayList<AudioData> getListMusicAllSorted() {
    return listMusicAllSorted;
  }

  public static HashMap<String, ArrayList<AudioData>> getListMusicByAlbum() {
    return listMusicByAlbum;
  }

  public static HashMap<String, ArrayList<AudioData>> getListMusicByArtist() {
    return listMusicByArtist;
  }

  public static HashMap<String, ArrayList<AudioData>> getListMusicByFolder() {
    return listMusicByFolder;
  }

  public static HashMap<Long, AudioData> getListMusicById() {
    return listMusicById;
  }

  public static HashMap<String, ArrayList<AudioData>> getListMusicByName() {
    return listMusicByName;
  }

  /**
   * Removes one song from the id map, the sorted list and the four groupings, and drops any group
   * left empty. Keys are recomputed from the song's current fields, so if a field has changed
   * since load filed the song, that group keeps it. Any exception, such as substring on an empty
   * name, silently skips the remaining removals.
   */
  public static void delete(AudioData audioData) {
    try {
      listMusicById.remove(audioData.getId());
      listMusicAllSorted.remove(audioData);

      String key;
      ArrayList<AudioData> items;

      key = audioData.getDisplayName().substring(0, 1).toUpperCase();
      items = listMusicByName.get(key);
      if (items != null) {
        items.remove(audioData);
      }
      if (items != null && items.size() == 0) {
        listMusicByName.remove(key);
      }

      key = new File(audioData.getData()).getParent();
      items = listMusicByFolder.get(key);
      if (items != null) {
        items.remove(audioData);
      }
      if (items != null && items.size() == 0) {
        listMusicByFolder.remove(key);
      }

      key = audioData.getAlbum();
      items = listMusicByAlbum.get(key);
      if (items != null) {
        items.remove(audioData);
      }
      if (items != null && items.size() == 0) {
        listMusicByAlbum.remove(key);
      }


      key = audioData.getArtist();
      items = listMusicByArtist.get(key);
      if (items != null) {
        items.remove(audioData);
      }
      if (items != null && items.size() == 0) {
        listMusicByArtist.remove(key);
      }

    } catch (Exception e) {
    }
  }

  /**
   * Queues the listener and starts the background load when none is running; while a load is
   * running the listener is only queued and is called when that load ends.
   */
  public static void load(Context context, AppDatabase appDatabase, DataHolderNewListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
      if (statusLoading == 0) {
        statusLoading = 1;
        load(context, appDatabase);
      } else if (statusLoading == 2) {
        for (DataHolderNewListener l : listeners) {
          l.onLoaded();
        }
        listeners.clear();
      }
    }
  }

  private static void load(Context context, final AppDatabase appDatabase) {
    new Thread() {
      @Override
      public void run() {
        super.run();
        Logger.log("bat dau load all music ----------- ");
        statusLoading = 1;
        // The sorted list and the maps are replaced with new instances, so readers keep the old
        // ones until then, and references held to the old ones go stale.
        listMusicAllSorted = MediaUtils.getAllMusic(context);
        // Favorites and playlists are read from the database on this background thread before the
        // songs are grouped.
        FavoriteEntity.loadAll(appDatabase.favoriteDao());
        Playlist.loadAllPlaylists(appDatabase.playlistDao(), context);

        lisAlbum = new HashMap<>();
        listArtist = new HashMap<>();

        // The album and artist tables are filled first because the loop below reads them for every
        // song.
        lisAlbum.putAll(MediaUtils.getAlbumInformation(context));
        listArtist.putAll(MediaUtils.getArtistInformation(context));

        listMusicByName = new HashMap<>();
        listMusicByArtist = new HashMap<>();
        listMusicByAlbum = new HashMap<>();
        listMusicByFolder = new HashMap<>();
        listMusicById = new HashMap<>();

        // For each song: index it by id, fill album and artist from the tables, apply saved tag
        // overrides, then add it to each grouping.
        for (AudioData temp : listMusicAllSorted) {
          listMusicById.put(temp.getId(), temp);
          AudioData albumInfo = lisAlbum.get(temp.getAlbumId());
          AudioData artistInfo = listArtist.get(temp.getArtistId());

          if (albumInfo != null) {
            temp.setAlbum(albumInfo.getAlbum());
            // On API 29 and later the album-art path from the album table is not copied, so the
            // song keeps the value MediaUtils gave it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
              temp.setAlbumArt(albumInfo.getAlbumArt());
            }
          } else {
            temp.setAlbum(context.getString(R.string.unknown));
            temp.setAlbumArt("");
          }

          if (artistInfo != null) {
            temp.setArtist(artistInfo.getArtist());
          } else {
            temp.setArtist(context.getString(R.string.unknown));
          }

          // User-edited tags stored as JSON override the media store values
          try {
            // Overrides are read from files/txt/info/<id>.txt; a read or parse error leaves the
            // media store values in place.
            File infoFile = new File(context.getFilesDir().getPath() + "/txt/info/" + temp.getId() + ".txt");
            if (infoFile.exists()) {
              String json = FileUtils.readFile(new File(context.getFilesDir().getPath() + "/txt/info/" + temp.getId() + ".txt"));
              Gson gson = new Gson();
              SongInfo songInfo = gson.fromJson(json, SongInfo.class);
              temp.setDisplayName(songInfo.getTitle());
              temp.setArtist(songInfo.getArtist());
              temp.setAlbum(songInfo.getAlbum());
            }
          } catch (Exception e) {
          }


          // Empty or null names become "unknown" before the first-letter key is taken, so
          // substring(0, 1) always has a character here.
          if (TextUtils.isEmpty(temp.getDisplayName())) {
            temp.setDisplayName(context.getString(R.string.unknown));
          }
          ArrayList<AudioData> list = new ArrayList<>();
          // Example: "abba" and "Angel" both land in bucket "A".
          String prefix = temp.getDisplayName().substring(0, 1).toUpperCase();
          if (listMusicByName.get(prefix) != null) {
            list = listMusicByName.get(prefix);
          } else {
            listMusicByName.put(prefix, list);
          }
          list.add(temp);


          // new File throws on a null path, and the catch then skips only this song's folder
          // grouping.
          try {
            String path = new File(temp.getData()).getParent();
            if (listMusicByFolder.get(path) != null) {
              list = listMusicByFolder.get(path);
            } else {
              list = new ArrayList<>();
              listMusicByFolder.put(path, list);
            }
            list.add(temp);

            // A folder's art is set whenever the stored value is empty, so the first non-empty art
            // path wins.
            if (TextUtils.isEmpty(folderArtByFolder.get(path))) {
              folderArtByFolder.put(path, temp.getAlbumArt());
            }
          } catch (Exception e) {
          }


          String artistKey = TextUtils.isEmpty(temp.getArtist()) ? context.getString(R.string.unknown) : temp.getArtist();
          if (listMusicByArtist.get(artistKey) != null) {
            list = listMusicByArtist.get(artistKey);
          } else {
            list = new ArrayList<>();
            // Songs without an artist are grouped under "unknown".
            listMusicByArtist.put(artistKey, list);
          }
          list.add(temp);
          // The art map uses the raw artist, which differs from artistKey when the artist is
          // empty.
          if (TextUtils.isEmpty(folderArtByArtist.get(temp.getArtist()))) {
            folderArtByArtist.put(temp.getArtist(), temp.getAlbumArt());
          }


          String albumKey = TextUtils.isEmpty(temp.getAlbum()) ? context.getString(R.string.unknown) : temp.getAlbum();
          if (listMusicByAlbum.get(albumKey) != null) {
            list = listMusicByAlbum.get(albumKey);
          } else {
            list = new ArrayList<>();
            listMusicByAlbum.put(albumKey, list);
          }
          list.add(temp);
          // As for artists, the art map uses the raw album rather than albumKey.
          if (TextUtils.isEmpty(folderArtByAlbum.get(temp.getAlbum()))) {
            folderArtByAlbum.put(temp.getAlbum(), temp.getAlbumArt());
          }
        }

        // refreshTracks runs on each playlist only after listMusicById is complete.
        for (Playlist playlist : Playlist.loadAllPlaylists(null, context)) {
          playlist.refreshTracks();
        }

        // Ratings from favorites are copied onto matching songs, and favorites whose id is not in
        // the library are skipped.
        for (FavoriteEntity favoriteEntity : FavoriteEntity.favorites) {
          if (listMusicById.get(favoriteEntity.id) != null) {
            listMusicById.get(favoriteEntity.id).setRating(favoriteEntity.rate);
          }
        }

        // Under the listener lock the status returns to 0 and every queued listener is called and
        // then cleared; the callbacks run on this background thread.
        synchronized (listeners) {
          statusLoading = 0;
          for (DataHolderNewListener l : listeners) {
            l.onLoaded();
          }
          listeners.clear();
        }
        Logger.log("end load all music ----------- ");
      }
    }.start();
  }

  /**
   * Removes each song of the group from the id map, the sorted list and the name map, and from two
   * other groupings chosen by the group type. The group's own entry is then dropped by name from
   * the remaining grouping. Any exception stops processing of the remaining songs.
   */
  public static void delete(MediaGroup mediaGroup) {
    try {
      String key;
      ArrayList<AudioData> items;
      for (AudioData audioData : mediaGroup.getSongs()) {
        listMusicById.remove(audioData.getId());
        listMusicAllSorted.remove(audioData);


        key = audioData.getDisplayName().substring(0, 1).toUpperCase();
        items = listMusicByName.get(key);
        if (items != null) {
          items.remove(audioData);
        }
        if (items != null && items.size() == 0) {
          listMusicByName.remove(key);
        }

        // Type 1 removes each song from the album and artist groupings, type 2 from folder and
        // album, and type 3 from folder and artist.
        if (mediaGroup.getType() == 1) {
          key = audioData.getAlbum();
          items = listMusicByAlbum.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByAlbum.remove(key);
          }

          key = audioData.getArtist();
          items = listMusicByArtist.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByArtist.remove(key);
          }

        } else if (mediaGroup.getType() == 2) {
          key = new File(audioData.getData()).getParent();
          items = listMusicByFolder.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByFolder.remove(key);
          }

          key = audioData.getAlbum();
          items = listMusicByAlbum.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByAlbum.remove(key);
          }
        } else if (mediaGroup.getType() == 3) {
          key = new File(audioData.getData()).getParent();
          items = listMusicByFolder.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByFolder.remove(key);
          }

          key = audioData.getArtist();
          items = listMusicByArtist.get(key);
          if (items != null) {
            items.remove(audioData);
          }
          if (items != null && items.size() == 0) {
            listMusicByArtist.remove(key);
          }
        }
      }

      // The group's entry is removed by its name from the grouping that the loop did not touch:
      // folder for type 1, artist for type 2 and album for type 3.
      if (mediaGroup.getType() == 1) {
        key = mediaGroup.getName();
        listMusicByFolder.remove(key);
      } else if (mediaGroup.getType() == 2) {
        key = mediaGroup.getName();
        listMusicByArtist.remove(key);
      } else if (mediaGroup.getType() == 3) {
        key = mediaGroup.getName();
        listMusicByAlbum.remove(key);
      }
    } catch (Exception e) {
    }
  }
}
