/*
 * Reads and writes playlist rows for Room through one RoomDatabase. The constructor builds three
 * statement adapters that back insert, delete and update; the query methods map cursor rows into
 * Playlist objects by hand. Each write runs in its own transaction, marked successful only after
 * the adapter call returns, so a thrown error rolls it back. Both dates pass through DateConverter
 * as text: dateAdded is stored in last_listen and dateModified in add_date, with the same pairing
 * on read and write. Each read closes its cursor and releases its pooled query in a finally block.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDaoImpl implements PlaylistDao {
  // Every method and all three adapters work through this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;

  private final EntityDeletionOrUpdateAdapter<Playlist> __deletionAdapterOfPlaylist;

  private final EntityDeletionOrUpdateAdapter<Playlist> __updateAdapterOfPlaylist;

  // The adapters are built once here, and insert, delete and update only call into them. A new
  // column therefore means editing both SQL strings, both bind methods and the two cursor mappings
  // together.
  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Playlist whose id is 0 is inserted with a
        // NULL key instead of 0. A nonzero id such as 5 is kept as is, and OR REPLACE replaces any
        // row already holding 5.
        return "INSERT OR REPLACE INTO `playlist` (`id`,`name`,`list`,`last_listen`,`add_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        stmt.bindLong(1, value.id);
        // Each nullable field takes the bindNull branch when null and the bindString branch
        // otherwise, so a null never reaches bindString.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.songIds == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.songIds);
        }
        final String _tmp = DateConverter.formatDate(value.dateAdded);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = DateConverter.formatDate(value.dateModified);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the other fields of the passed Playlist don't affect
        // which row is removed.
        return "DELETE FROM `playlist` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // The id is written back to itself: positions 1 and 6 both get value.id, so the WHERE
        // clause finds the row and the key stays the same. If no row has that id, nothing is
        // written and SQLite raises no error.
        return "UPDATE OR ABORT `playlist` SET `id` = ?,`name` = ?,`list` = ?,`last_listen` = ?,`add_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.songIds == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.songIds);
        }
        final String _tmp = DateConverter.formatDate(value.dateAdded);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = DateConverter.formatDate(value.dateModified);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.id);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Playlist[] getAll() {
    // Returns every row; an empty table yields a zero-length array, never null.
    final String _sql = "SELECT * FROM playlist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // if the result lacks any of these five columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongIds = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listen");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "add_date");
      // The array is sized from the row count up front, and _index fills it in cursor order, so
      // each slot ends up holding exactly one row.
      final Playlist[] _result = new Playlist[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Playlist _item;
        _item = new Playlist();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSongIds)) {
          _item.songIds = null;
        } else {
          _item.songIds = _cursor.getString(_cursorIndexOfSongIds);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDateAdded);
        }
        // Date text that DateConverter cannot parse leaves dateAdded null instead of failing the
        // whole read.
        _item.dateAdded = DateConverter.parseDate(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.dateModified = DateConverter.parseDate(_tmp_1);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(Playlist p) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The value returned by insertAndReturnId is the result of this call.
      long _result = __insertionAdapterOfPlaylist.insertAndReturnId(p);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // This runs even when the write throws, so the call ending the step started by beginTransaction is never
      // skipped.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Playlist p) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlaylist.handle(p);
      // Without this mark, endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Playlist p) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, which is dropped here, so updating a missing id
      // passes silently.
      __updateAdapterOfPlaylist.handle(p);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Playlist[] getPlaylistsById(long songId) {
    final String _sql = "SELECT * FROM playlist WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, songId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSongIds = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listen");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "add_date");
      final Playlist[] _result = new Playlist[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Playlist _item;
        _item = new Playlist();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfSongIds)) {
          _item.songIds = null;
        } else {
          _item.songIds = _cursor.getString(_cursorIndexOfSongIds);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDateAdded);
        }
        _item.dateAdded = DateConverter.parseDate(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.dateModified = DateConverter.parseDate(_tmp_1);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getFavoriteIds() {
    // Reads only the list column of the row with id 1, as a single string.
    final String _sql = "SELECT list FROM playlist WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing row and a NULL list both yield null, so a caller cannot tell the two cases apart
      // from the result.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
