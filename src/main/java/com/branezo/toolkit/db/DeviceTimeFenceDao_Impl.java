/*
 * Stores DeviceTimeFence objects in the DeviceTimeFence table. Each row holds an alert id, action,
 * notification text, an optional value and the list of time fences encoded as text by Converters.
 * Inserts replace rows on conflict, update rewrites the row found by alertId, and deleteAll clears
 * the table; each write runs in its own transaction. getAll and getById rebuild objects column by
 * column, mapping SQL NULL to null and decoding the fence text back into a list, while
 * getLockCount reads a single integer and falls back to 0 when no row matches.
 */
package com.branezo.toolkit.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.branezo.toolkit.bean.DeviceTimeFence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the DeviceTimeFence table; the fence ranges are stored as JSON text through Converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceTimeFenceDao_Impl implements DeviceTimeFenceDao {
  private final RoomDatabase __db;

  // Binds the five columns of one object per row into INSERT OR REPLACE.
  private final EntityInsertionAdapter<DeviceTimeFence> __insertionAdapterOfDeviceTimeFence;

  // Shared DELETE statement, acquired and released around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Binds an object into an UPDATE that selects its row by alertId.
  private final EntityDeletionOrUpdateAdapter<DeviceTimeFence> __updateAdapterOfDeviceTimeFence;

  public DeviceTimeFenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceTimeFence = new EntityInsertionAdapter<DeviceTimeFence>(__db) {
      @Override
      public String createQuery() {
        // Bind positions 1 to 5 below follow this column order.
        return "INSERT OR REPLACE INTO `DeviceTimeFence` (`alertId`,`action`,`notification`,`value`,`timeFence`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTimeFence value) {
        stmt.bindLong(1, value.getAlertId());
        if (value.getAction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAction());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNotification());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getValue());
        }
        // The fence list becomes a single text column; a null from Converters is stored as NULL.
        final String _tmp = Converters.listTimeFenceToString(value.getTimeFence());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names without regard to case, so this lower-case name refers to the
        // same table the insert writes to.
        final String _query = "DELETE FROM deviceTimeFence";
        return _query;
      }
    };
    this.__updateAdapterOfDeviceTimeFence = new EntityDeletionOrUpdateAdapter<DeviceTimeFence>(__db) {
      @Override
      public String createQuery() {
        // alertId appears twice: position 1 sets it and position 6 selects the row, both from the
        // same getter, so this update never changes the key. OR ABORT makes a constraint failure
        // abort the statement and throw.
        return "UPDATE OR ABORT `DeviceTimeFence` SET `alertId` = ?,`action` = ?,`notification` = ?,`value` = ?,`timeFence` = ? WHERE `alertId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTimeFence value) {
        stmt.bindLong(1, value.getAlertId());
        if (value.getAction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAction());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNotification());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getValue());
        }
        final String _tmp = Converters.listTimeFenceToString(value.getTimeFence());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Value for the WHERE clause; an alertId with no stored row updates zero rows without
        // raising an error.
        stmt.bindLong(6, value.getAlertId());
      }
    };
  }

  @Override
  public void insert(List<DeviceTimeFence> timeFences) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so a failure on any element rolls all of them back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceTimeFence.insert(timeFences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the statement is returned even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DeviceTimeFence> getAll() {
    final String _sql = "SELECT * FROM deviceTimeFence";
    // No arguments, so the pooled query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTimeFence = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFence");
      // An empty table gives an empty list.
      final List<DeviceTimeFence> _result = new ArrayList<DeviceTimeFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceTimeFence _item;
        _item = new DeviceTimeFence();
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAction);
        }
        _item.setAction(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNotification);
        }
        _item.setNotification(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
        }
        _item.setValue(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimeFence)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfTimeFence);
        }
        // Converters turns the text back into a list; a NULL column passes null in.
        _item.setTimeFence(Converters.stringToListTimeFence(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(DeviceTimeFence deviceTimeFence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one object; the transaction commits only if that
      // completes.
      __updateAdapterOfDeviceTimeFence.handle(deviceTimeFence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeviceTimeFence getById(int id) {
    // Lookup by alertId: null when no row matches, otherwise the first row.
    final String _sql = "SELECT * FROM deviceTimeFence where alertId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTimeFence = CursorUtil.getColumnIndexOrThrow(_cursor, "timeFence");
      final DeviceTimeFence _result;
      if (_cursor.moveToFirst()) {
        _result = new DeviceTimeFence();
        _result.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNotification);
        }
        _result.setNotification(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTimeFence)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfTimeFence);
        }
        _result.setTimeFence(Converters.stringToListTimeFence(_tmp_3));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLockCount(String packageName) {
    // packageName fills the pkg placeholder; a null name binds NULL, which equals nothing in SQL,
    // so no row matches and the count is 0.
    final String _sql = "SELECT lockCount FROM deviceTimeFence where pkg=? AND _Id!=9999";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Reads column 0 of the first row only; with no row the count is 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converter classes; Converters is used only through static calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
