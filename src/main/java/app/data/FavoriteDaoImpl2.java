/*
 * Reads and writes rows of the `favorite` table as FavoriteEntity objects using Room's adapter
 * classes. The constructor builds statement adapters over the shared RoomDatabase. insert runs the
 * insertion adapter inside a transaction of its own, and getAll maps every row of a plain SELECT
 * into an array. lastListen goes through DateConverter as text in both directions, and null
 * strings become SQL NULL and come back as null.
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

public final class FavoriteDaoImpl2 implements FavoriteDao {
  /**
   * Shared database handle; each method asserts it is not inside a suspending transaction before
   * using it.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<FavoriteEntity> insertionAdapter;

  public FavoriteDaoImpl2(RoomDatabase db) {
    this.db = db;
    // INSERT OR REPLACE means an entity whose id already exists overwrites that row instead of
    // raising a conflict.
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteEntity>(db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 5 used in bind below.
        return "INSERT OR REPLACE INTO `favorite` (`id`,`listen_count`,`rate`,`last_listen`,`album_art`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.listenCount);
        stmt.bindDouble(3, value.rate);
        // DateConverter turns lastListen into text; a null result is stored as SQL NULL, and
        // getAll reads it back through DateConverter.parseDate.
        final String _tmp = DateConverter.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.albumArt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.albumArt);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<FavoriteEntity>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The id is bound twice: index 1 writes the id value and index 6 selects the row by that same
    // id, so the row key stays as it was.
    new EntityDeletionOrUpdateAdapter<FavoriteEntity>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`listen_count` = ?,`rate` = ?,`last_listen` = ?,`album_art` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.listenCount);
        stmt.bindDouble(3, value.rate);
        final String _tmp = DateConverter.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.albumArt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.albumArt);
        }
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public long insert(FavoriteEntity favoriteEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The result is the SQLite row id of the inserted or replaced row. The commit happens only
      // if this call returns normally, because endTransaction in finally rolls back an unmarked
      // transaction.
      final long _result = insertionAdapter.insertAndReturnId(favoriteEntity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public FavoriteEntity[] getAll() {
    final String _sql = "SELECT * FROM favorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // Column indexes are looked up by name once, before the loop, so mapping does not depend on
    // the column order of SELECT *; a missing column throws.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfListenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "listen_count");
      final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
      final int _cursorIndexOfLastListen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listen");
      final int _cursorIndexOfAlbumArt = CursorUtil.getColumnIndexOrThrow(_cursor, "album_art");
      // The array is sized from the cursor's row count, so an empty table gives a zero-length
      // array rather than null.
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
      // The cursor and the pooled query are freed on every exit path, including an exception
      // thrown while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
