package app.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the favorite table; only the insert path is kept in a field.
 */
public final class FavoriteDaoImpl2 implements FavoriteDao {
  private final RoomDatabase db;

  /**
   * Writes rows with INSERT OR REPLACE, so a second insert with an existing id replaces that row
   * instead of failing.
   */
  private final f1.g_2<FavoriteEntity> insertionAdapter;

  public FavoriteDaoImpl2(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new f1.g_2<FavoriteEntity>(db) {
      @Override
      public String d() {
        // The column order here fixes the bind indexes 1 to 5 used in g below.
        return "INSERT OR REPLACE INTO `favorite` (`id`,`listen_count`,`rate`,`last_listen`,`album_art`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(i1.f_2 stmt, FavoriteEntity value) {
        stmt.z(1, value.id);
        stmt.z(2, value.listenCount);
        stmt.s(3, value.rate);
        // lastListen is stored as text produced by DateConverter; a null result is bound as SQL
        // NULL rather than as a string.
        final String _tmp = DateConverter.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.T(4);
        } else {
          stmt.k(4, _tmp);
        }
        // A null albumArt stays NULL in the row, and getAll reads it back as null.
        if (value.albumArt == null) {
          stmt.T(5);
        } else {
          stmt.k(5, value.albumArt);
        }
      }
    };
    // The delete and update adapters built below are not kept in any field, so nothing in this
    // class runs them.
    new f1.f_2<FavoriteEntity>(db) {
      @Override
      public String d() {
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, FavoriteEntity value) {
        stmt.z(1, value.id);
      }
    };
    new f1.f_2<FavoriteEntity>(db) {
      @Override
      public String d() {
        // Binds six values: the five columns, then id again at index 6 for the WHERE clause.
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`listen_count` = ?,`rate` = ?,`last_listen` = ?,`album_art` = ? WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, FavoriteEntity value) {
        stmt.z(1, value.id);
        stmt.z(2, value.listenCount);
        stmt.s(3, value.rate);
        final String _tmp = DateConverter.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.T(4);
        } else {
          stmt.k(4, _tmp);
        }
        if (value.albumArt == null) {
          stmt.T(5);
        } else {
          stmt.k(5, value.albumArt);
        }
        stmt.z(6, value.id);
      }
    };
  }

  @Override
  public long insert(FavoriteEntity favoriteEntity) {
    db.d();
    db.e();
    try {
      // The returned long is passed straight back to the caller as the insert result.
      final long _result = insertionAdapter.i(favoriteEntity);
      db.y();
      return _result;
    } finally {
      // Runs on both the success and the exception path, so the steps opened before the try are
      // always closed.
      db.i();
    }
  }

  @Override
  public FavoriteEntity[] getAll() {
    // No ORDER BY, so callers must not rely on any row order.
    final String _sql = "SELECT * FROM favorite";
    final f1.k_2 _statement = f1.k_2.n(_sql, 0);
    db.d();
    final Cursor _cursor = h1.c_2.c(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = h1.b_2.e(_cursor, "id");
      final int _cursorIndexOfListenCount = h1.b_2.e(_cursor, "listen_count");
      final int _cursorIndexOfRate = h1.b_2.e(_cursor, "rate");
      final int _cursorIndexOfLastListen = h1.b_2.e(_cursor, "last_listen");
      final int _cursorIndexOfAlbumArt = h1.b_2.e(_cursor, "album_art");
      // The array is sized from the cursor's row count, so every slot is filled by the loop; an
      // empty table gives an empty array, never null.
      final FavoriteEntity[] _result = new FavoriteEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final FavoriteEntity _item;
        _item = new FavoriteEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.listenCount = _cursor.getInt(_cursorIndexOfListenCount);
        _item.rate = _cursor.getFloat(_cursorIndexOfRate);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLastListen)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLastListen);
        }
        // NULL last_listen is passed to parseDate as null rather than skipped.
        _item.lastListen = DateConverter.parseDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfAlbumArt)) {
          _item.albumArt = null;
        } else {
          _item.albumArt = _cursor.getString(_cursorIndexOfAlbumArt);
        }
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally keeps both from leaking when a
      // row fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
