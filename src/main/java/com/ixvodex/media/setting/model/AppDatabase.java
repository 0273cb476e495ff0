/*
 * Declares the database as a whole. It holds five entity tables in one SQLite database at schema
 * version 2. The converters in DateConverter apply to every entity and DAO. Each DAO is reached
 * through its own abstract accessor.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.data.DateConverter;
import app.data.EqualizerPreset;
import app.data.FavoriteDao;
import app.data.FavoriteEntity;
import app.data.HistoryDao;
import app.data.HistoryItem;
import app.data.Playlist;
import app.data.PlaylistDao;
import app.data.PresetDao;
import app.data.Setting;
import app.data.SettingDao;

/**
 * The app's database, in the file "database". Version 2 added the history table.
 */
@Database(entities = {Setting.class, Playlist.class, FavoriteEntity.class, EqualizerPreset.class,
        HistoryItem.class}, version = 2, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    // AppDatabase_Impl builds each DAO on its first call and returns that same instance on later
    // calls.
    public abstract SettingDao settingDao();

    public abstract PlaylistDao playlistDao();

    public abstract FavoriteDao favoriteDao();

    public abstract PresetDao presetDao();

    public abstract HistoryDao historyDao();
}
