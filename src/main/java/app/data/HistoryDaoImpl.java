/*
 * Implements HistoryDao against a RoomDatabase by wiring Room statement adapters in the
 * constructor. insert, delete and clear each run their statement inside a transaction of their
 * own, which commits only when the statement returns normally. getAll reads the newest-first query
 * into an array of HistoryItem. The string columns id, data and temp map null to SQL NULL and
 * back, while state and time are bound as plain integers.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class HistoryDaoImpl implements HistoryDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<HistoryItem> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<HistoryItem> deletionAdapter;

  /**
   * A reusable DELETE FROM history statement. clear acquires it and hands it back through release
   * in its finally block.
   */
  private final SharedSQLiteStatement clearAdapter;

  public HistoryDaoImpl(RoomDatabase db) {
    this.db = db;
    // INSERT OR REPLACE is keyed on the string id, so an item whose id is already in the table
    // overwrites that row.
    this.insertionAdapter = new EntityInsertionAdapter<HistoryItem>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `history` (`id`,`state`,`time`,`data`,`temp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.state);
        stmt.bindLong(3, value.time);
        if (value.data == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.data);
        }
        if (value.temp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.temp);
        }
      }
    };
    // Deletes by primary key only; the item's other fields play no part in which row is removed.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<HistoryItem>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    // Index 6 repeats the id for the WHERE clause, so the statement changes the row whose id
    // equals the item's current id.
    new EntityDeletionOrUpdateAdapter<HistoryItem>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `history` SET `id` = ?,`state` = ?,`time` = ?,`data` = ?,`temp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.state);
        stmt.bindLong(3, value.time);
        if (value.data == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.data);
        }
        if (value.temp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.temp);
        }
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.id);
        }
      }
    };
    this.clearAdapter = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history";
        return _query;
      }
    };
  }

  @Override
  public long insert(HistoryItem item) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite rowid of the written row, which is separate from the
      // string primary key.
      final long _result = insertionAdapter.insertAndReturnId(item);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(HistoryItem item) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle binds the item's id and runs the DELETE; an id with no matching row changes nothing
      // and raises no error.
      deletionAdapter.handle(item);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear() {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, so it goes back
    // even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = clearAdapter.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearAdapter.release(_stmt);
    }
  }

  @Override
  public HistoryItem[] getAll() {
    // ORDER BY time DESC puts the largest time first, e.g. times 300, 100 and 200 come back as
    // 300, 200, 100.
    final String _sql = "SELECT * FROM history ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Indexes are resolved by column name once per query, so row mapping does not depend on the
      // column order of SELECT *.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
      // Sized from the row count, so an empty table gives a zero-length array rather than null.
      final HistoryItem[] _result = new HistoryItem[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        if (_cursor.isNull(_cursorIndexOfTemp)) {
          _item.temp = null;
        } else {
          _item.temp = _cursor.getString(_cursorIndexOfTemp);
        }
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed on every exit, including exceptions thrown while
      // mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
