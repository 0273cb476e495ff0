/*
 * Runs PresetDao's calls against a RoomDatabase. The constructor builds three statement adapters
 * once, one each for insert, delete and update, and each write runs inside its own transaction.
 * Reads acquire a pooled RoomSQLiteQuery, walk the resulting cursor, and turn each row into an
 * EqualizerPreset through __entityOfEqualizerPreset. Cursors and statements are released in
 * finally blocks, so they are freed even when a query throws.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Data access for the `equalizer_preset` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PresetDaoImpl implements PresetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EqualizerPreset> __insertionAdapterOfEqualizerPreset;

  private final EntityDeletionOrUpdateAdapter<EqualizerPreset> __deletionAdapterOfEqualizerPreset;

  private final EntityDeletionOrUpdateAdapter<EqualizerPreset> __updateAdapterOfEqualizerPreset;

  public PresetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEqualizerPreset = new EntityInsertionAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid to a new
        // preset, while a nonzero id replaces the row with that id. For example, the built-in
        // presets arrive with id 0 and an empty table gives them 1, 2 and so on.
        return "INSERT OR REPLACE INTO `equalizer_preset` (`id`,`name`,`level60`,`level150`,`level400`,`level1k`,`level3k`,`level8k`,`level16k`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        // Parameter indices follow the column list of the query: 1 is id, 2 is name, and 3 to 9
        // are the seven band levels from low to high.
        stmt.bindLong(1, value.id);
        // bindString rejects null, so a null name is bound as SQL NULL instead.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.level60);
        stmt.bindDouble(4, value.level150);
        stmt.bindDouble(5, value.level400);
        stmt.bindDouble(6, value.level1k);
        stmt.bindDouble(7, value.level3k);
        stmt.bindDouble(8, value.level8k);
        stmt.bindDouble(9, value.level16k);
      }
    };
    this.__deletionAdapterOfEqualizerPreset = new EntityDeletionOrUpdateAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `equalizer_preset` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        // The row is matched by id alone; no other field of the object is read.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEqualizerPreset = new EntityDeletionOrUpdateAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `equalizer_preset` SET `id` = ?,`name` = ?,`level60` = ?,`level150` = ?,`level400` = ?,`level1k` = ?,`level3k` = ?,`level8k` = ?,`level16k` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.level60);
        stmt.bindDouble(4, value.level150);
        stmt.bindDouble(5, value.level400);
        stmt.bindDouble(6, value.level1k);
        stmt.bindDouble(7, value.level3k);
        stmt.bindDouble(8, value.level8k);
        stmt.bindDouble(9, value.level16k);
        // Both the SET id (parameter 1) and the WHERE id (parameter 10) take value.id. The row
        // therefore keeps its key, and only the name and the levels change.
        stmt.bindLong(10, value.id);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a long, a string or a float.
    return Collections.emptyList();
  }

  @Override
  public long insert(EqualizerPreset preset) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must come before endTransaction for the write to commit. If the
    // adapter throws, that step is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row; EqualizerPreset.getPresets stores it
      // as the preset's id.
      long _result = __insertionAdapterOfEqualizerPreset.insertAndReturnId(preset);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(EqualizerPreset preset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of changed rows is dropped, so an id that no row holds updates nothing and
      // raises no error.
      __updateAdapterOfEqualizerPreset.handle(preset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(EqualizerPreset preset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEqualizerPreset.handle(preset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EqualizerPreset[] getAll() {
    final String _sql = "SELECT * FROM equalizer_preset ORDER BY id";
    // The 0 is the number of bind arguments. The query object comes from a shared pool, so it must
    // be released, as the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the row count before reading, so an empty table gives an empty
      // array, never null.
      final EqualizerPreset[] _result = new EqualizerPreset[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        _result[_index] = __entityOfEqualizerPreset(_cursor);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EqualizerPreset getById(long presetId) {
    final String _sql = "SELECT * FROM equalizer_preset WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, presetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final EqualizerPreset _result;
      // Only the first row is read; id is the primary key, so at most one row matches.
      if(_cursor.moveToFirst()) {
        _result = __entityOfEqualizerPreset(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private EqualizerPreset __entityOfEqualizerPreset(Cursor _cursor) {
    // Column indices are looked up by name for every row, so the column order of the table does
    // not matter. A missing column throws.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfLevel60 = CursorUtil.getColumnIndexOrThrow(_cursor, "level60");
    final int _cursorIndexOfLevel150 = CursorUtil.getColumnIndexOrThrow(_cursor, "level150");
    final int _cursorIndexOfLevel400 = CursorUtil.getColumnIndexOrThrow(_cursor, "level400");
    final int _cursorIndexOfLevel1k = CursorUtil.getColumnIndexOrThrow(_cursor, "level1k");
    final int _cursorIndexOfLevel3k = CursorUtil.getColumnIndexOrThrow(_cursor, "level3k");
    final int _cursorIndexOfLevel8k = CursorUtil.getColumnIndexOrThrow(_cursor, "level8k");
    final int _cursorIndexOfLevel16k = CursorUtil.getColumnIndexOrThrow(_cursor, "level16k");
    final EqualizerPreset _item = new EqualizerPreset();
    _item.id = _cursor.getLong(_cursorIndexOfId);
    if (_cursor.isNull(_cursorIndexOfName)) {
      _item.name = null;
    } else {
      _item.name = _cursor.getString(_cursorIndexOfName);
    }
    _item.level60 = _cursor.getFloat(_cursorIndexOfLevel60);
    _item.level150 = _cursor.getFloat(_cursorIndexOfLevel150);
    _item.level400 = _cursor.getFloat(_cursorIndexOfLevel400);
    _item.level1k = _cursor.getFloat(_cursorIndexOfLevel1k);
    _item.level3k = _cursor.getFloat(_cursorIndexOfLevel3k);
    _item.level8k = _cursor.getFloat(_cursorIndexOfLevel8k);
    _item.level16k = _cursor.getFloat(_cursorIndexOfLevel16k);
    return _item;
  }
}
