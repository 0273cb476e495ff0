package app.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the history table with insert, delete and clear kept as fields.
 */
public final class HistoryDaoImpl implements HistoryDao {
  private final RoomDatabase db;

  private final f1.g_2<HistoryItem> insertionAdapter;

  private final f1.f_2<HistoryItem> deletionAdapter;

  private final f1.l_2 clearAdapter;

  public HistoryDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new f1.g_2<HistoryItem>(db) {
      @Override
      public String d() {
        // INSERT OR REPLACE keyed by id, so re-adding the same song only refreshes its row instead
        // of duplicating it.
        return "INSERT OR REPLACE INTO `history` (`id`,`state`,`time`,`data`,`temp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(i1.f_2 stmt, HistoryItem value) {
        // Each nullable text field is bound as SQL NULL when null, since the column type is text.
        if (value.id == null) {
          stmt.T(1);
        } else {
          stmt.k(1, value.id);
        }
        stmt.z(2, value.state);
        stmt.z(3, value.time);
        if (value.data == null) {
          stmt.T(4);
        } else {
          stmt.k(4, value.data);
        }
        if (value.temp == null) {
          stmt.T(5);
        } else {
          stmt.k(5, value.temp);
        }
      }
    };
    this.deletionAdapter = new f1.f_2<HistoryItem>(db) {
      @Override
      public String d() {
        // Deletes by id only; the other fields of the item are ignored.
        return "DELETE FROM `history` WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, HistoryItem value) {
        // With a null id this binds NULL, and `id = NULL` matches no row, so nothing is deleted.
        if (value.id == null) {
          stmt.T(1);
        } else {
          stmt.k(1, value.id);
        }
      }
    };
    // The update adapter is built but never stored or used.
    new f1.f_2<HistoryItem>(db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `history` SET `id` = ?,`state` = ?,`time` = ?,`data` = ?,`temp` = ? WHERE `id` = ?";
      }

      @Override
      public void g(i1.f_2 stmt, HistoryItem value) {
        if (value.id == null) {
          stmt.T(1);
        } else {
          stmt.k(1, value.id);
        }
        stmt.z(2, value.state);
        stmt.z(3, value.time);
        if (value.data == null) {
          stmt.T(4);
        } else {
          stmt.k(4, value.data);
        }
        if (value.temp == null) {
          stmt.T(5);
        } else {
          stmt.k(5, value.temp);
        }
        // Index 6 is the WHERE id, bound the same way as index 1.
        if (value.id == null) {
          stmt.T(6);
        } else {
          stmt.k(6, value.id);
        }
      }
    };
    // Statement that removes every row of history.
    this.clearAdapter = new f1.l_2(db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM history";
        return _query;
      }
    };
  }

  @Override
  public long insert(HistoryItem item) {
    db.d();
    db.e();
    try {
      final long _result = insertionAdapter.i(item);
      db.y();
      return _result;
    } finally {
      db.i();
    }
  }

  @Override
  public void delete(HistoryItem item) {
    db.d();
    db.e();
    try {
      deletionAdapter.h(item);
      db.y();
    } finally {
      db.i();
    }
  }

  @Override
  public void clear() {
    db.d();
    // The statement is fetched before the try and handed back in finally, so it is returned even
    // when execution throws.
    final i1.f_2 _stmt = clearAdapter.a();
    db.e();
    try {
      _stmt.o();
      db.y();
    } finally {
      db.i();
      clearAdapter.f(_stmt);
    }
  }

  @Override
  public HistoryItem[] getAll() {
    // time DESC puts the most recent entry at index 0.
    final String _sql = "SELECT * FROM history ORDER BY time DESC";
    final f1.k_2 _statement = f1.k_2.n(_sql, 0);
    db.d();
    final Cursor _cursor = h1.c_2.c(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = h1.b_2.e(_cursor, "id");
      final int _cursorIndexOfState = h1.b_2.e(_cursor, "state");
      final int _cursorIndexOfTime = h1.b_2.e(_cursor, "time");
      final int _cursorIndexOfData = h1.b_2.e(_cursor, "data");
      final int _cursorIndexOfTemp = h1.b_2.e(_cursor, "temp");
      // Sized from the cursor count, so the result is never null, only empty.
      final HistoryItem[] _result = new HistoryItem[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        // Nullable columns are read back as null, overriding the "" defaults of HistoryItem.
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
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
