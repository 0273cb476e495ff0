/*
 * Implements AppDatabase in four parts. createOpenHelper builds the SQLite helper, and its
 * callback creates the five tables plus Room's master table in a new file. The same callback
 * compares each table's real columns with the expected entity layout, and on open it starts the
 * invalidation tracker. That tracker watches the same five tables, so observers hear about changes
 * to them. clearAllTables empties every table in one transaction and then compacts the file. The
 * DAO getters use this object as their shared lock; each creates one DAO on first use and keeps it
 * in a volatile field.
 */
package com.ixvodex.media.setting.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.FavoriteDao;
import app.data.FavoriteDaoImpl2;
import app.data.HistoryDao;
import app.data.HistoryDaoImpl;
import app.data.PlaylistDao;
import app.data.PlaylistDaoImpl;
import app.data.PresetDao;
import app.data.PresetDaoImpl;
import app.data.SettingDao;
import app.data.SettingDaoImpl;

/**
 * The RoomDatabase that Room.databaseBuilder loads by name for AppDatabase: it creates and checks
 * the tables and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stays null until the first settingDao call. Being volatile, a thread that reads a non-null
  // value also sees a fully built DAO without taking the lock. The four fields below work the same
  // way for their DAOs.
  private volatile SettingDao _settingDao;

  private volatile PlaylistDao _playlistDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile PresetDao _presetDao;

  private volatile HistoryDao _historyDao;

  // The callback decides the create, migrate, validate and open steps, and the factory from the
  // configuration wraps it into the real SQLite helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version and must equal AppDatabase's version. The
    // hash string, passed twice as identity and legacy hash, must equal the one written into
    // room_master_table. If an existing file holds a different hash, it is rejected on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only current_folder_name may be NULL, and playbackSpeed is the only REAL column. A
        // column changed here must also change in onValidateSchema and in Setting, or the check
        // after creation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`id` INTEGER NOT NULL, `current_song` INTEGER NOT NULL, `current_seek` INTEGER NOT NULL, `current_folder_type` INTEGER NOT NULL, `current_folder_name` TEXT, `shuffle_mode` INTEGER NOT NULL, `repeat_mode` INTEGER NOT NULL, `eq_enable` INTEGER NOT NULL, `eq_preset` INTEGER NOT NULL, `bass_range` INTEGER NOT NULL, `bass_gain` INTEGER NOT NULL, `treble_range` INTEGER NOT NULL, `treble_gain` INTEGER NOT NULL, `enable_spectrum` INTEGER NOT NULL, `enable_flash` INTEGER NOT NULL, `keep_screen_on` INTEGER NOT NULL, `off_sound_head_phone_out` INTEGER NOT NULL, `play_head_phone_in` INTEGER NOT NULL, `currentTheme` INTEGER NOT NULL, `pausePauseWhenHeadsetPlugOut` INTEGER NOT NULL, `alwaysScreenOn` INTEGER NOT NULL, `currentSpectrumLowColor` INTEGER NOT NULL, `currentSpectrumHighColor` INTEGER NOT NULL, `autoChangeColorLine` INTEGER NOT NULL, `currentLineColor` INTEGER NOT NULL, `turnOnFlashWhen` INTEGER NOT NULL, `playbackSpeed` REAL NOT NULL, `smartVolume` INTEGER NOT NULL, `musicWhenScreenOff` INTEGER NOT NULL, `fadeInFadeOut` INTEGER NOT NULL, `reserveField1` INTEGER NOT NULL, `reserveField2` INTEGER NOT NULL, `reserveField3` INTEGER NOT NULL, `reserveField4` INTEGER NOT NULL, `reserveField5` INTEGER NOT NULL, `reserveField6` INTEGER NOT NULL, `reserveField7` INTEGER NOT NULL, `reserveField8` INTEGER NOT NULL, `reserveField9` INTEGER NOT NULL, `reserveField10` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // playlist and equalizer_preset use AUTOINCREMENT ids, so SQLite never reuses an id after
        // a delete. setting and favorite take the INTEGER id the caller supplies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `list` TEXT, `last_listen` TEXT, `add_date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER NOT NULL, `listen_count` INTEGER NOT NULL, `rate` REAL NOT NULL, `last_listen` TEXT, `album_art` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `equalizer_preset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `level60` REAL NOT NULL, `level150` REAL NOT NULL, `level400` REAL NOT NULL, `level1k` REAL NOT NULL, `level3k` REAL NOT NULL, `level8k` REAL NOT NULL, `level16k` REAL NOT NULL)");
        // Unlike the other four tables, history is keyed by a TEXT id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT, `temp` TEXT, PRIMARY KEY(`id`))");
        // Room's master table keeps a single row at id 42. INSERT OR REPLACE overwrites that row,
        // so running this again never adds a second hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e732f1403f4e51c118d4a02e17a5940')");
      }

      // Runs when Room rebuilds the database destructively, before createAllTables runs again.
      // room_master_table is not dropped here; its row is replaced when the tables are recreated.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `setting`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite`");
        _db.execSQL("DROP TABLE IF EXISTS `equalizer_preset`");
        _db.execSQL("DROP TABLE IF EXISTS `history`");
      }

      // Runs once, right after the tables of a new file are created. It forwards the event to
      // callbacks registered on the builder, in the order they were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list comes from the builder configuration and may be null when none were
        // registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned first so RoomDatabase sees the open connection. Next, the tracker
      // sets up change tracking on this connection, and only after that are user callbacks told.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops Room's FTS sync triggers before a migration runs. onPostMigrate is empty, so nothing
      // is restored afterwards.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn (setting, playlist, favorite, equalizer_preset, history), builds
      // the expected TableInfo and reads the actual one with TableInfo.read. It returns at the
      // first mismatch, so only one table is reported per failure.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 40 matches the 40 columns put below.
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(40);
        // Column arguments are name, type, not-null, primary-key position and default. For id,
        // ("INTEGER", true, 1, null) means NOT NULL, first column of the primary key, no default.
        // Position 0 marks a column outside the key.
        _columnsSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("current_song", new TableInfo.Column("current_song", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("current_seek", new TableInfo.Column("current_seek", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("current_folder_type", new TableInfo.Column("current_folder_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // not-null is false here because the CREATE statement gives current_folder_name no NOT
        // NULL.
        _columnsSetting.put("current_folder_name", new TableInfo.Column("current_folder_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("shuffle_mode", new TableInfo.Column("shuffle_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("repeat_mode", new TableInfo.Column("repeat_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("eq_enable", new TableInfo.Column("eq_enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("eq_preset", new TableInfo.Column("eq_preset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("bass_range", new TableInfo.Column("bass_range", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("bass_gain", new TableInfo.Column("bass_gain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("treble_range", new TableInfo.Column("treble_range", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("treble_gain", new TableInfo.Column("treble_gain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("enable_spectrum", new TableInfo.Column("enable_spectrum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("enable_flash", new TableInfo.Column("enable_flash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("keep_screen_on", new TableInfo.Column("keep_screen_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("off_sound_head_phone_out", new TableInfo.Column("off_sound_head_phone_out", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("play_head_phone_in", new TableInfo.Column("play_head_phone_in", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("currentTheme", new TableInfo.Column("currentTheme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("pausePauseWhenHeadsetPlugOut", new TableInfo.Column("pausePauseWhenHeadsetPlugOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("alwaysScreenOn", new TableInfo.Column("alwaysScreenOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("currentSpectrumLowColor", new TableInfo.Column("currentSpectrumLowColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("currentSpectrumHighColor", new TableInfo.Column("currentSpectrumHighColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("autoChangeColorLine", new TableInfo.Column("autoChangeColorLine", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("currentLineColor", new TableInfo.Column("currentLineColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("turnOnFlashWhen", new TableInfo.Column("turnOnFlashWhen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("playbackSpeed", new TableInfo.Column("playbackSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("smartVolume", new TableInfo.Column("smartVolume", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("musicWhenScreenOff", new TableInfo.Column("musicWhenScreenOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("fadeInFadeOut", new TableInfo.Column("fadeInFadeOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField1", new TableInfo.Column("reserveField1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField2", new TableInfo.Column("reserveField2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField3", new TableInfo.Column("reserveField3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField4", new TableInfo.Column("reserveField4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField5", new TableInfo.Column("reserveField5", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField6", new TableInfo.Column("reserveField6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField7", new TableInfo.Column("reserveField7", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField8", new TableInfo.Column("reserveField8", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField9", new TableInfo.Column("reserveField9", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("reserveField10", new TableInfo.Column("reserveField10", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "setting");
        // RoomOpenHelper turns a false result into an exception whose message holds this
        // expected-versus-found text.
        if (! _infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "setting(app.data.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        // Five columns, the same count as the playlist CREATE statement; id is the only non-null
        // one.
        final HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap<String, TableInfo.Column>(5);
        _columnsPlaylist.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("list", new TableInfo.Column("list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("last_listen", new TableInfo.Column("last_listen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("add_date", new TableInfo.Column("add_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylist = new TableInfo("playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
        final TableInfo _existingPlaylist = TableInfo.read(_db, "playlist");
        if (! _infoPlaylist.equals(_existingPlaylist)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist(app.data.Playlist).\n"
                  + " Expected:\n" + _infoPlaylist + "\n"
                  + " Found:\n" + _existingPlaylist);
        }
        // Matches the favorite table: id is the key, and listen_count and rate are non-null
        // numbers.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(5);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("listen_count", new TableInfo.Column("listen_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("rate", new TableInfo.Column("rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("last_listen", new TableInfo.Column("last_listen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("album_art", new TableInfo.Column("album_art", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(_db, "favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite(app.data.FavoriteEntity).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        // Nine columns: the seven level columns are non-null REAL, and name may be NULL.
        final HashMap<String, TableInfo.Column> _columnsEqualizerPreset = new HashMap<String, TableInfo.Column>(9);
        _columnsEqualizerPreset.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level60", new TableInfo.Column("level60", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level150", new TableInfo.Column("level150", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level400", new TableInfo.Column("level400", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level1k", new TableInfo.Column("level1k", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level3k", new TableInfo.Column("level3k", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level8k", new TableInfo.Column("level8k", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEqualizerPreset.put("level16k", new TableInfo.Column("level16k", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEqualizerPreset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEqualizerPreset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEqualizerPreset = new TableInfo("equalizer_preset", _columnsEqualizerPreset, _foreignKeysEqualizerPreset, _indicesEqualizerPreset);
        final TableInfo _existingEqualizerPreset = TableInfo.read(_db, "equalizer_preset");
        if (! _infoEqualizerPreset.equals(_existingEqualizerPreset)) {
          return new RoomOpenHelper.ValidationResult(false, "equalizer_preset(app.data.EqualizerPreset).\n"
                  + " Expected:\n" + _infoEqualizerPreset + "\n"
                  + " Found:\n" + _existingEqualizerPreset);
        }
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(5);
        // history's key column is TEXT, matching the CREATE statement.
        _columnsHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("temp", new TableInfo.Column("temp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(app.data.HistoryItem).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4e732f1403f4e51c118d4a02e17a5940", "4e732f1403f4e51c118d4a02e17a5940");
    // The name comes from the builder configuration, so the file opened is whatever name the
    // database was built with.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is also taken from the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the same five tables the DAOs use, so a write to any of them can notify observers. The
  // empty maps mean there are no shadow tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "setting","playlist","favorite","equalizer_preset","history");
  }

  // Throws if called on the main thread, unless the builder allowed main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `setting`");
      _db.execSQL("DELETE FROM `playlist`");
      _db.execSQL("DELETE FROM `favorite`");
      _db.execSQL("DELETE FROM `equalizer_preset`");
      _db.execSQL("DELETE FROM `history`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back if setTransactionSuccessful was never reached. The cleanup after
      // it runs on both paths.
      super.endTransaction();
      // A full WAL checkpoint copies the journal into the main file. The cursor is closed at once
      // because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Uses double-checked locking: a lock-free read first, then a locked re-check before creating
  // the DAO.
  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO while this
        // one waited.
        if(_settingDao == null) {
          _settingDao = new SettingDaoImpl(this);
        }
        return _settingDao;
      }
    }
  }

  // Same pattern as settingDao, for the playlist DAO.
  @Override
  public PlaylistDao playlistDao() {
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }

  // Same pattern as settingDao; the instance created is FavoriteDaoImpl2.
  @Override
  public FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDaoImpl2(this);
        }
        return _favoriteDao;
      }
    }
  }

  // Same pattern as settingDao, for the preset DAO.
  @Override
  public PresetDao presetDao() {
    if (_presetDao != null) {
      return _presetDao;
    } else {
      synchronized(this) {
        if(_presetDao == null) {
          _presetDao = new PresetDaoImpl(this);
        }
        return _presetDao;
      }
    }
  }

  // Same pattern as settingDao, for the history DAO.
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }
}
