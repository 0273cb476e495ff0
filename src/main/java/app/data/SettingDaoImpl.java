/*
 * Maps Setting objects to and from the 40-column setting table for Room. The constructor builds an
 * insert adapter and an update adapter. Their bind methods write fields to numbered statement
 * positions in the same order as the SQL column lists, and getSetting reads the columns back by
 * name into a new Setting. Booleans travel as 1 or 0, playbackSpeed as a double, and every other
 * number through bindLong. Each write runs in its own transaction, and the read closes its cursor
 * and releases its pooled query when done.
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
public final class SettingDaoImpl implements SettingDao {
  // Every method and both kept adapters work through this database.
  private final RoomDatabase __db;

  // Used only by insertSetting.
  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  // Used only by updateSetting.
  private final EntityDeletionOrUpdateAdapter<Setting> __updateAdapterOfSetting;

  // The adapters are built once here, and the write methods only call into them. Changing a column
  // means editing the SQL, both bind methods and getSetting together.
  public SettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The id is bound as given, with no nullif as in the playlist insert. With settingId at 1, OR
    // REPLACE makes every insert overwrite row 1 instead of adding a row.
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // The 40 placeholders follow this column list. Each position bound in bind below must match
        // it.
        return "INSERT OR REPLACE INTO `setting` (`id`,`current_song`,`current_seek`,`current_folder_type`,`current_folder_name`,`shuffle_mode`,`repeat_mode`,`eq_enable`,`eq_preset`,`bass_range`,`bass_gain`,`treble_range`,`treble_gain`,`enable_spectrum`,`enable_flash`,`keep_screen_on`,`off_sound_head_phone_out`,`play_head_phone_in`,`currentTheme`,`pausePauseWhenHeadsetPlugOut`,`alwaysScreenOn`,`currentSpectrumLowColor`,`currentSpectrumHighColor`,`autoChangeColorLine`,`currentLineColor`,`turnOnFlashWhen`,`playbackSpeed`,`smartVolume`,`musicWhenScreenOff`,`fadeInFadeOut`,`reserveField1`,`reserveField2`,`reserveField3`,`reserveField4`,`reserveField5`,`reserveField6`,`reserveField7`,`reserveField8`,`reserveField9`,`reserveField10`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Longs and ints are bound with bindLong, and the playbackSpeed float with bindDouble.
        stmt.bindLong(1, value.settingId);
        // Long fields go in directly. The int fields at later positions widen to long without
        // loss.
        stmt.bindLong(2, value.currentSong);
        stmt.bindLong(3, value.currentSeek);
        stmt.bindLong(4, value.currentFolderType);
        // A null folder name takes the bindNull branch instead of bindString.
        if (value.currentFolderName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.currentFolderName);
        }
        stmt.bindLong(6, value.shuffleMode);
        stmt.bindLong(7, value.repeatMode);
        final int _tmp;
        // true becomes 1 and false becomes 0; getSetting turns any nonzero value back into true.
        _tmp = value.eqEnable ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.eqPreset);
        stmt.bindLong(10, value.bassRange);
        stmt.bindLong(11, value.bassGain);
        stmt.bindLong(12, value.trebleRange);
        stmt.bindLong(13, value.trebleGain);
        stmt.bindLong(14, value.enableSpectrum);
        final int _tmp_1;
        _tmp_1 = value.enableFlash ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.keepScreenOn ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.offSoundHeadPhoneOut ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.playHeadPhoneIn ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        stmt.bindLong(19, value.currentTheme);
        final int _tmp_5;
        _tmp_5 = value.pausePauseWhenHeadsetPlugOut ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.alwaysScreenOn ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
        stmt.bindLong(22, value.currentSpectrumLowColor);
        stmt.bindLong(23, value.currentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = value.autoChangeColorLine ? 1 : 0;
        stmt.bindLong(24, _tmp_7);
        stmt.bindLong(25, value.currentLineColor);
        stmt.bindLong(26, value.turnOnFlashWhen);
        // Position 27 is the only float column and uses bindDouble instead of bindLong.
        stmt.bindDouble(27, value.playbackSpeed);
        final int _tmp_8;
        _tmp_8 = value.smartVolume ? 1 : 0;
        stmt.bindLong(28, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.musicWhenScreenOff ? 1 : 0;
        stmt.bindLong(29, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.fadeInFadeOut ? 1 : 0;
        stmt.bindLong(30, _tmp_10);
        // Positions 31 to 40 take reserveField1 to reserveField10 in order, ending at the 40th
        // placeholder.
        stmt.bindLong(31, value.reserveField1);
        stmt.bindLong(32, value.reserveField2);
        stmt.bindLong(33, value.reserveField3);
        stmt.bindLong(34, value.reserveField4);
        stmt.bindLong(35, value.reserveField5);
        stmt.bindLong(36, value.reserveField6);
        stmt.bindLong(37, value.reserveField7);
        stmt.bindLong(38, value.reserveField8);
        stmt.bindLong(39, value.reserveField9);
        stmt.bindLong(40, value.reserveField10);
      }
    };
    // The delete adapter is built but never kept; this DAO exposes no delete.
    new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `setting` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindLong(1, value.settingId);
      }
    };
    // UPDATE OR ABORT stops the statement with an exception on a constraint conflict.
    // updateSetting then ends its transaction without marking it successful, and Setting.persist
    // logs the error.
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // The 40 SET placeholders are followed by a 41st in the WHERE clause. The bind below
        // repeats positions 1 to 40 of the insert and then adds the key.
        return "UPDATE OR ABORT `setting` SET `id` = ?,`current_song` = ?,`current_seek` = ?,`current_folder_type` = ?,`current_folder_name` = ?,`shuffle_mode` = ?,`repeat_mode` = ?,`eq_enable` = ?,`eq_preset` = ?,`bass_range` = ?,`bass_gain` = ?,`treble_range` = ?,`treble_gain` = ?,`enable_spectrum` = ?,`enable_flash` = ?,`keep_screen_on` = ?,`off_sound_head_phone_out` = ?,`play_head_phone_in` = ?,`currentTheme` = ?,`pausePauseWhenHeadsetPlugOut` = ?,`alwaysScreenOn` = ?,`currentSpectrumLowColor` = ?,`currentSpectrumHighColor` = ?,`autoChangeColorLine` = ?,`currentLineColor` = ?,`turnOnFlashWhen` = ?,`playbackSpeed` = ?,`smartVolume` = ?,`musicWhenScreenOff` = ?,`fadeInFadeOut` = ?,`reserveField1` = ?,`reserveField2` = ?,`reserveField3` = ?,`reserveField4` = ?,`reserveField5` = ?,`reserveField6` = ?,`reserveField7` = ?,`reserveField8` = ?,`reserveField9` = ?,`reserveField10` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Positions 1 to 40 match the insert bind one for one; keep both in step when a column
        // changes.
        stmt.bindLong(1, value.settingId);
        stmt.bindLong(2, value.currentSong);
        stmt.bindLong(3, value.currentSeek);
        stmt.bindLong(4, value.currentFolderType);
        if (value.currentFolderName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.currentFolderName);
        }
        stmt.bindLong(6, value.shuffleMode);
        stmt.bindLong(7, value.repeatMode);
        final int _tmp;
        _tmp = value.eqEnable ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.eqPreset);
        stmt.bindLong(10, value.bassRange);
        stmt.bindLong(11, value.bassGain);
        stmt.bindLong(12, value.trebleRange);
        stmt.bindLong(13, value.trebleGain);
        stmt.bindLong(14, value.enableSpectrum);
        final int _tmp_1;
        _tmp_1 = value.enableFlash ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.keepScreenOn ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.offSoundHeadPhoneOut ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.playHeadPhoneIn ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        stmt.bindLong(19, value.currentTheme);
        final int _tmp_5;
        _tmp_5 = value.pausePauseWhenHeadsetPlugOut ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.alwaysScreenOn ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
        stmt.bindLong(22, value.currentSpectrumLowColor);
        stmt.bindLong(23, value.currentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = value.autoChangeColorLine ? 1 : 0;
        stmt.bindLong(24, _tmp_7);
        stmt.bindLong(25, value.currentLineColor);
        stmt.bindLong(26, value.turnOnFlashWhen);
        // The float widens to double exactly, so 1.5f binds as 1.5.
        stmt.bindDouble(27, value.playbackSpeed);
        final int _tmp_8;
        _tmp_8 = value.smartVolume ? 1 : 0;
        stmt.bindLong(28, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.musicWhenScreenOff ? 1 : 0;
        stmt.bindLong(29, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.fadeInFadeOut ? 1 : 0;
        stmt.bindLong(30, _tmp_10);
        stmt.bindLong(31, value.reserveField1);
        stmt.bindLong(32, value.reserveField2);
        stmt.bindLong(33, value.reserveField3);
        stmt.bindLong(34, value.reserveField4);
        stmt.bindLong(35, value.reserveField5);
        stmt.bindLong(36, value.reserveField6);
        stmt.bindLong(37, value.reserveField7);
        stmt.bindLong(38, value.reserveField8);
        stmt.bindLong(39, value.reserveField9);
        stmt.bindLong(40, value.reserveField10);
        // The same settingId fills the WHERE clause, so the row is found by its current key and
        // the id column is rewritten with the value it already has. If no row has that id, nothing
        // changes.
        stmt.bindLong(41, value.settingId);
      }
    };
  }

  // Setting has no field that needs a type converter, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertSetting(Setting setting) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. endTransaction in the finally block commits it only
    // when setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      // The value returned by insertAndReturnId is the result of this call.
      long _result = __insertionAdapterOfSetting.insertAndReturnId(setting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSetting(Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so an update of a
      // missing row passes without error.
      __updateAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Setting getSetting() {
    // Only row 1 is asked for, matching the fixed settingId.
    final String _sql = "SELECT * FROM setting WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 40 indexes are found by name before moveToFirst. A result missing any listed column
      // therefore throws here, even when the table has no rows.
      final int _cursorIndexOfSettingId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCurrentSong = CursorUtil.getColumnIndexOrThrow(_cursor, "current_song");
      final int _cursorIndexOfCurrentSeek = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seek");
      final int _cursorIndexOfCurrentFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "current_folder_type");
      final int _cursorIndexOfCurrentFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "current_folder_name");
      final int _cursorIndexOfShuffleMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shuffle_mode");
      final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_mode");
      final int _cursorIndexOfEqEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "eq_enable");
      final int _cursorIndexOfEqPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "eq_preset");
      final int _cursorIndexOfBassRange = CursorUtil.getColumnIndexOrThrow(_cursor, "bass_range");
      final int _cursorIndexOfBassGain = CursorUtil.getColumnIndexOrThrow(_cursor, "bass_gain");
      final int _cursorIndexOfTrebleRange = CursorUtil.getColumnIndexOrThrow(_cursor, "treble_range");
      final int _cursorIndexOfTrebleGain = CursorUtil.getColumnIndexOrThrow(_cursor, "treble_gain");
      final int _cursorIndexOfEnableSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_spectrum");
      final int _cursorIndexOfEnableFlash = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_flash");
      final int _cursorIndexOfKeepScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_screen_on");
      final int _cursorIndexOfOffSoundHeadPhoneOut = CursorUtil.getColumnIndexOrThrow(_cursor, "off_sound_head_phone_out");
      final int _cursorIndexOfPlayHeadPhoneIn = CursorUtil.getColumnIndexOrThrow(_cursor, "play_head_phone_in");
      final int _cursorIndexOfCurrentTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTheme");
      final int _cursorIndexOfPausePauseWhenHeadsetPlugOut = CursorUtil.getColumnIndexOrThrow(_cursor, "pausePauseWhenHeadsetPlugOut");
      final int _cursorIndexOfAlwaysScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysScreenOn");
      final int _cursorIndexOfCurrentSpectrumLowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSpectrumLowColor");
      final int _cursorIndexOfCurrentSpectrumHighColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSpectrumHighColor");
      final int _cursorIndexOfAutoChangeColorLine = CursorUtil.getColumnIndexOrThrow(_cursor, "autoChangeColorLine");
      final int _cursorIndexOfCurrentLineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLineColor");
      final int _cursorIndexOfTurnOnFlashWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "turnOnFlashWhen");
      final int _cursorIndexOfPlaybackSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackSpeed");
      final int _cursorIndexOfSmartVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "smartVolume");
      final int _cursorIndexOfMusicWhenScreenOff = CursorUtil.getColumnIndexOrThrow(_cursor, "musicWhenScreenOff");
      final int _cursorIndexOfFadeInFadeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "fadeInFadeOut");
      final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField1");
      final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField2");
      final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField3");
      final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField4");
      final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField5");
      final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField6");
      final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField7");
      final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField8");
      final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField9");
      final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField10");
      final Setting _result;
      // An empty result gives null, which Setting.getInstance answers by inserting a default row.
      if (_cursor.moveToFirst()) {
        // new Setting() runs the field initializers, but each one is then overwritten from the
        // row, so no default survives a read.
        _result = new Setting();
        _result.settingId = _cursor.getLong(_cursorIndexOfSettingId);
        _result.currentSong = _cursor.getLong(_cursorIndexOfCurrentSong);
        _result.currentSeek = _cursor.getLong(_cursorIndexOfCurrentSeek);
        _result.currentFolderType = _cursor.getLong(_cursorIndexOfCurrentFolderType);
        // A NULL folder name stays null here, even though the field initializer is an empty
        // string.
        if (_cursor.isNull(_cursorIndexOfCurrentFolderName)) {
          _result.currentFolderName = null;
        } else {
          _result.currentFolderName = _cursor.getString(_cursorIndexOfCurrentFolderName);
        }
        // int fields are read with getInt and long fields with getLong, mirroring the bindLong of
        // the same field on write.
        _result.shuffleMode = _cursor.getInt(_cursorIndexOfShuffleMode);
        _result.repeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEqEnable);
        // Any nonzero stored value reads as true: 2 gives true and 0 gives false.
        _result.eqEnable = _tmp != 0;
        _result.eqPreset = _cursor.getLong(_cursorIndexOfEqPreset);
        _result.bassRange = _cursor.getInt(_cursorIndexOfBassRange);
        _result.bassGain = _cursor.getInt(_cursorIndexOfBassGain);
        _result.trebleRange = _cursor.getInt(_cursorIndexOfTrebleRange);
        _result.trebleGain = _cursor.getInt(_cursorIndexOfTrebleGain);
        _result.enableSpectrum = _cursor.getInt(_cursorIndexOfEnableSpectrum);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableFlash);
        _result.enableFlash = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKeepScreenOn);
        _result.keepScreenOn = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOffSoundHeadPhoneOut);
        _result.offSoundHeadPhoneOut = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPlayHeadPhoneIn);
        _result.playHeadPhoneIn = _tmp_4 != 0;
        _result.currentTheme = _cursor.getInt(_cursorIndexOfCurrentTheme);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPausePauseWhenHeadsetPlugOut);
        _result.pausePauseWhenHeadsetPlugOut = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAlwaysScreenOn);
        _result.alwaysScreenOn = _tmp_6 != 0;
        _result.currentSpectrumLowColor = _cursor.getInt(_cursorIndexOfCurrentSpectrumLowColor);
        _result.currentSpectrumHighColor = _cursor.getInt(_cursorIndexOfCurrentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoChangeColorLine);
        _result.autoChangeColorLine = _tmp_7 != 0;
        _result.currentLineColor = _cursor.getInt(_cursorIndexOfCurrentLineColor);
        _result.turnOnFlashWhen = _cursor.getInt(_cursorIndexOfTurnOnFlashWhen);
        // The value is read back with getFloat to match the float bound by bindDouble.
        _result.playbackSpeed = _cursor.getFloat(_cursorIndexOfPlaybackSpeed);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfSmartVolume);
        _result.smartVolume = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfMusicWhenScreenOff);
        _result.musicWhenScreenOff = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfFadeInFadeOut);
        _result.fadeInFadeOut = _tmp_10 != 0;
        // Each reserve field is read from its own named column, so the order of these lines does
        // not have to follow the column order.
        _result.reserveField1 = _cursor.getInt(_cursorIndexOfReserveField1);
        _result.reserveField2 = _cursor.getInt(_cursorIndexOfReserveField2);
        _result.reserveField3 = _cursor.getInt(_cursorIndexOfReserveField3);
        _result.reserveField4 = _cursor.getInt(_cursorIndexOfReserveField4);
        _result.reserveField5 = _cursor.getInt(_cursorIndexOfReserveField5);
        _result.reserveField6 = _cursor.getInt(_cursorIndexOfReserveField6);
        _result.reserveField7 = _cursor.getInt(_cursorIndexOfReserveField7);
        _result.reserveField8 = _cursor.getInt(_cursorIndexOfReserveField8);
        _result.reserveField9 = _cursor.getInt(_cursorIndexOfReserveField9);
        _result.reserveField10 = _cursor.getInt(_cursorIndexOfReserveField10);
      } else {
        _result = null;
      }
      // Each call returns a new object; Setting keeps the first one it receives as its cache.
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, and both happen whether or not
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
