/*
 * Loads the device's music and its catalog details on three background tasks, waits for all of
 * them, then indexes every track into shared maps held by one instance. The first task reads the
 * track list, the second reads ratings and the album and artist details, and the third loads scan
 * settings. Once the shared counter reaches three, the calling thread groups tracks by the first
 * letter of the name, parent folder, artist and album, picks cover art for each group, builds the
 * id map and the flat list, refreshes scan settings and copies stored ratings onto tracks.
 * Reloading clears each group's list but keeps its key.
 */
package com.ixvodex.media.setting

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import common.internal.async.task.BackgroundRunner
import com.musicplayer.mp3player.media.musicplayer2020.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.media.MediaUtils
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.RatingEntry
import com.ixvodex.media.setting.model.ScanSetting
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Single shared instance reached through instance; the private constructor stops other creation,
 * so every caller sees the same maps that loadData refills.
 */
class DataHolder private constructor() {
    var listMusicByName = HashMap<String, ArrayList<AudioData>>()
    var listMusicByArtist = HashMap<String, ArrayList<AudioData>>()
    var listMusicByAlbum = HashMap<String, ArrayList<AudioData>>()
    var listMusicByFolder = HashMap<String, ArrayList<AudioData>>()
    var listMusicById = HashMap<Long, AudioData>()
    var listMusicAllSorted = ArrayList<AudioData>()
    var folderArtByArtist = HashMap<String, String>()
    var folderArtByAlbum = HashMap<String, String>()
    var folderArtByFolder = HashMap<String, String>()
    /**
     * Keyed by album id and artist id; filled by the second loader and read during indexing to set
     * each track's album, art and artist.
     */
    private var lisAlbum = HashMap<Long, AudioData>()
    private var listArtist = HashMap<Long, AudioData>()

    /**
     * Blocks the calling thread, polling every 100 ms, until all three loaders have finished.
     */
    fun loadData(context: Context, appDatabase: AppDatabase) {
        val complete = AtomicInteger(0)
        // Assigned on a worker thread and read only after the counter reaches three; if
        // getAllMusic throws, the finally block still counts, and reading this property then
        // throws UninitializedPropertyAccessException.
        lateinit var listMusicFromSystem: ArrayList<AudioData>
        BackgroundRunner.execute {
            // Each loader prepares a Looper and then quits it and drains pending messages in
            // loop(), so its worker thread is released after the counter is incremented; the
            // counter, not thread completion, signals readiness.
            if (Looper.myLooper() == null) Looper.prepare()
            try {
                listMusicFromSystem = MediaUtils.getAllMusic(context)
            } finally {
                complete.incrementAndGet()
                Looper.myLooper()?.quitSafely()
                Looper.loop()
            }
        }

        BackgroundRunner.execute {
            if (Looper.myLooper() == null) Looper.prepare()
            try {
                RatingEntry.store(appDatabase.ratingEntries())
                // Cleared before refilling so that ids missing from the new query do not linger
                // from an earlier load.
                lisAlbum.clear()
                listArtist.clear()
                lisAlbum.putAll(MediaUtils.getAlbumInformation(context))
                listArtist.putAll(MediaUtils.getArtistInformation(context))
            } finally {
                complete.incrementAndGet()
                Looper.myLooper()?.quitSafely()
                Looper.loop()
            }
        }

        BackgroundRunner.execute {
            if (Looper.myLooper() == null) Looper.prepare()
            try {
                ScanSetting.load(appDatabase.scanSettings(), context)
            } finally {
                complete.incrementAndGet()
                Looper.myLooper()?.quitSafely()
                Looper.loop()
            }
        }


        // wait until all three loaders have finished
        while (complete.get() < 3) {
            Thread.sleep(100)
        }

        // Only the lists are emptied, so a letter, folder, artist or album with no tracks left
        // remains as a key with an empty list.
        for (i in listMusicByName) {
            i.value.clear()
        }
        for (i in listMusicByArtist) {
            i.value.clear()
        }
        for (i in listMusicByAlbum) {
            i.value.clear()
        }
        for (i in listMusicByFolder) {
            i.value.clear()
        }

        listMusicById.clear()
        listMusicAllSorted.clear()
        for (it in listMusicFromSystem) {
            listMusicById[it.id] = it
            val alDetail = lisAlbum[it.albumId]
            val alArtist = listArtist[it.artistId]
            if (alDetail != null) {
                it.album = alDetail.album
                it.albumArt = alDetail.albumArt
            } else {
                // A missing album gets the string "null" as its art, which the art maps below
                // treat as no art.
                it.album = context.getString(R.string.unknown)
                it.albumArt = "null"
            }
            if (alArtist != null) {
                it.artist = alArtist.artist
            } else {
                it.artist = context.getString(R.string.unknown)
            }
            if (TextUtils.isEmpty(it.displayName)) {
                it.displayName = context.getString(R.string.unknown)
            }
            // An empty name was replaced just above, so index 0 exists here. For example,
            // "beat.mp3" goes under "B" and "9 Lives" under "other".
            val str: String = it.displayName!![0].toString()
            val ch = if (!isLatinLetter(it.displayName!![0])) "other" else str.uppercase(Locale.getDefault())
            //list by name
            var list: ArrayList<AudioData>
            if (listMusicByName.containsKey(ch)) {
                list = listMusicByName[ch]!!
            } else {
                list = ArrayList()
                listMusicByName[ch] = list
            }
            list.add(it)
            // list by folder
            val file = File(it.data)
            val folder = file.parent
            var list1: ArrayList<AudioData>
            if (listMusicByFolder.containsKey(folder)) {
                list1 = listMusicByFolder[folder]!!
            } else {
                list1 = ArrayList()
                listMusicByFolder[folder] = list1
            }
            list1.add(it)
            // The first track in a group sets the art, and a later track replaces it only while
            // the stored value is "null". So for art "null", then "/x.jpg", then "/y.jpg", the
            // group ends with "/x.jpg".
            if (folderArtByFolder[folder] == null) {
                folderArtByFolder[folder] = it.albumArt!!
            } else if (folderArtByFolder[folder].equals("null")) {
                if (!it.albumArt.equals("null")) folderArtByFolder[folder] = it.albumArt!!
            }
            //list by artist
            var list2: ArrayList<AudioData>
            if (listMusicByArtist.containsKey(it.artist)) {
                list2 = listMusicByArtist[it.artist]!!
            } else {
                list2 = ArrayList()
                if (it.artist == null) {
                    listMusicByArtist["Unknown"] = list2
                } else {
                    listMusicByArtist[it.artist!!] = list2
                }
            }
            list2.add(it)
            // Same first-real-art rule as for folders, keyed by artist name.
            if (folderArtByArtist[it.artist!!] == null) {
                folderArtByArtist[it.artist!!] = it.albumArt!!
            } else if (folderArtByArtist[it.artist!!].equals("null")) {
                if (!it.albumArt.equals("null")) folderArtByArtist[it.artist!!] = it.albumArt!!
            }
            //list by album
            var list3: ArrayList<AudioData>
            if (listMusicByAlbum.containsKey(it.album)) {
                list3 = listMusicByAlbum[it.album]!!
            } else {
                list3 = ArrayList()
                if (it.album == null) {
                    listMusicByAlbum["Unknown"] = list3
                } else {
                    listMusicByAlbum[it.album!!] = list3
                }
            }
            // Same first-real-art rule, keyed by album name.
            if (folderArtByAlbum[it.album!!] == null) {
                folderArtByAlbum[it.album!!] = it.albumArt!!
            } else if (folderArtByAlbum[it.album!!].equals("null")) {
                if (!it.albumArt.equals("null")) folderArtByAlbum[it.album!!] = it.albumArt!!
            }
            list3.add(it)
        }

        // Groups are appended in the HashMap's key iteration order, and tracks within a group keep
        // the order returned by getAllMusic.
        for (i in listMusicByName.keys.toList()) {
            listMusicAllSorted.addAll(listMusicByName[i]!!)
        }
        // Runs after indexing; each setting returned by this call with a null database is
        // refreshed.
        for (i in ScanSetting.load(null, context)) {
            i.refresh()
        }

        // Ratings whose id matches no loaded track are skipped.
        for (itr in RatingEntry.entries) {
            if (listMusicById[itr.id] != null) {
                listMusicById[itr.id]!!.rating = itr.rating
            }
        }
    }


    companion object {
        /**
         * Created on the first read of instance and reused afterwards.
         */
        private var _instance: DataHolder? = null
        val instance: DataHolder
            get() {
                if (_instance == null) {
                    _instance = DataHolder()
                }
                return _instance!!
            }
    }

    /**
     * Only ASCII letters count, so a name starting with 'É' or a digit is grouped under "other".
     */
    private fun isLatinLetter(c: Char): Boolean {
        return (c in 'A'..'Z' || c in 'a'..'z')
    }
}
