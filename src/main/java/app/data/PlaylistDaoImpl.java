package app.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Data access for the `playlist` table, built on a `RoomDatabase` and three write adapters created
 * once in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDaoImpl implements PlaylistDao {
  private final RoomDatabase __db;

  private final f1.g_2<Playlist> __insertionAdapterOfPlaylist;

  private final f1.f_2<Playlist> __deletionAdapterOfPlaylist;

  private final f1.f_2<Playlist> __updateAdapterOfPlaylist;

  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The insert, delete and update adapters are each built once here and reused for every call.
    this.__insertionAdapterOfPlaylist = new f1.g_2<Playlist>(__db) {
      @Override
      public String d() {
        // nullif turns an id of 0 into NULL, so a new Playlist with the default id is not stored
        // under key 0. INSERT OR REPLACE overwrites any existing row with the same id instead of
        // failing.
        return "INSERT OR REPLACE INTO `playlist` (`id`,`name`,`list`,`last_listen`,`add_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(i1.f_2 stmt, Playlist value) {
        // Placeholder positions must follow the column order in the SQL above: id, name, list,
        // last_listen, add_date.
        stmt.z(1, value.id);
        // Each nullable field takes the T branch when null and the k branch otherwise, so a null
        // never reaches k.
        if (value.name == null) {
          stmt.T(2);
        } else {
          stmt.k(2, value.name);
        }
        if (value.songIds == null) {
          stmt.T(3);
        } else {
          stmt.k(3, value.songIds);
        }
        // Dates are stored as text in the DateConverter pattern. A null date stays null.
        final String _tmp = DateConverter.formatDate(value.dateAdded);
        if (_tmp == null) {
          stmt.T(4);
        } else {
          stmt.k(4, _tmp);
        }
        final String _tmp_1 = DateConverter.formatDate(value.dateModified);
        if (_tmp_1 == null) {
          stmt.T(5);
        } else {
          stmt.k(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPlaylist = new f1.f_2<Playlist>(__db) {
      @Override
      public String d() {
        // Only the id is used to match the row, so the other fields of the passed Playlist do not
        // matter.
        return "DELETE FROM `playlist` WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, Playlist value) {
        stmt.z(1, value.id);
      }
    };
    this.__updateAdapterOfPlaylist = new f1.f_2<Playlist>(__db) {
      @Override
      public String d() {
        // The id is bound twice: as the new value in position 1 and as the WHERE key in position
        // 6. Both come from value.id, so an update never moves a row to another id.
        return "UPDATE OR ABORT `playlist` SET `id` = ?,`name` = ?,`list` = ?,`last_listen` = ?,`add_date` = ? WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, Playlist value) {
        stmt.z(1, value.id);
        if (value.name == null) {
          stmt.T(2);
        } else {
          stmt.k(2, value.name);
        }
        if (value.songIds == null) {
          stmt.T(3);
        } else {
          stmt.k(3, value.songIds);
        }
        final String _tmp = DateConverter.formatDate(value.dateAdded);
        if (_tmp == null) {
          stmt.T(4);
        } else {
          stmt.k(4, _tmp);
        }
        final String _tmp_1 = DateConverter.formatDate(value.dateModified);
        if (_tmp_1 == null) {
          stmt.T(5);
        } else {
          stmt.k(5, _tmp_1);
        }
        // This must stay the last placeholder, matching the trailing WHERE `id` = ?.
        stmt.z(6, value.id);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Playlist[] getAll() {
    // Returns every row, in no stated order. An empty table gives an empty array, never null.
    final String _sql = "SELECT * FROM playlist";
    final f1.k_2 _statement = f1.k_2.n(_sql, 0);
    __db.d();
    final Cursor _cursor = h1.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = h1.b_2.e(_cursor, "id");
      final int _cursorIndexOfName = h1.b_2.e(_cursor, "name");
      final int _cursorIndexOfSongIds = h1.b_2.e(_cursor, "list");
      final int _cursorIndexOfDateAdded = h1.b_2.e(_cursor, "last_listen");
      final int _cursorIndexOfDateModified = h1.b_2.e(_cursor, "add_date");
      // The array is sized from the row count before the loop, so each row fills exactly one slot.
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
        // A null or unparseable column value yields a null date, because parseDate returns null in
        // both cases.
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
  public long insert(Playlist p) {
    __db.d();
    __db.e();
    try {
      // The value returned by i is the result of this call.
      long _result = __insertionAdapterOfPlaylist.i(p);
      __db.y();
      return _result;
    } finally {
      // This runs even when the write throws, so the call ending the step started by e is never
      // skipped.
      __db.i();
    }
  }

  @Override
  public void delete(Playlist p) {
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfPlaylist.h(p);
      __db.y();
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(Playlist p) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfPlaylist.h(p);
      __db.y();
    } finally {
      __db.i();
    }
  }

  @Override
  public Playlist[] getPlaylistsById(long songId) {
    // Matches the playlist id column. The result is an array that holds no element when nothing
    // matches.
    final String _sql = "SELECT * FROM playlist WHERE id = ?";
    final f1.k_2 _statement = f1.k_2.n(_sql, 1);
    int _argIndex = 1;
    // Query arguments are numbered from 1.
    _statement.z(_argIndex, songId);
    __db.d();
    final Cursor _cursor = h1.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = h1.b_2.e(_cursor, "id");
      final int _cursorIndexOfName = h1.b_2.e(_cursor, "name");
      final int _cursorIndexOfSongIds = h1.b_2.e(_cursor, "list");
      final int _cursorIndexOfDateAdded = h1.b_2.e(_cursor, "last_listen");
      final int _cursorIndexOfDateModified = h1.b_2.e(_cursor, "add_date");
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
  public String getTableName() {
    // Reads only the list column of the row with id 1.
    final String _sql = "SELECT list FROM playlist WHERE id = 1";
    final f1.k_2 _statement = f1.k_2.n(_sql, 0);
    __db.d();
    final Cursor _cursor = h1.c_2.c(__db, _statement, false, null);
    try {
      final String _result;
      // Null is returned both when no row has id 1 and when its list column is NULL, so callers
      // cannot tell the two apart.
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
