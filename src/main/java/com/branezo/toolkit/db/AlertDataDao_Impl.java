/*
 * Maps AlertData objects to and from rows of the alertData table with hand-built SQLite
 * statements. Writes use one insertion adapter and one shared delete statement, both built once in
 * the constructor and reused; each write runs in its own transaction on the shared RoomDatabase.
 * Reads bind their arguments into a pooled RoomSQLiteQuery, find every column index by name, and
 * copy each column into a new AlertData, turning SQL NULL into Java null and the size text into a
 * list through Converters. Cursor and query are released in finally blocks, so they are returned
 * even when mapping throws.
 */
package com.branezo.toolkit.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.branezo.toolkit.bean.AlertData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the alertData table; size is stored as JSON text through Converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlertDataDao_Impl implements AlertDataDao {
  // Database every statement runs against; its transaction calls wrap each write.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE and binds one AlertData per row.
  private final EntityInsertionAdapter<AlertData> __insertionAdapterOfAlertData;

  // Reusable DELETE statement: acquire hands out the compiled statement and release returns it for
  // the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AlertDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlertData = new EntityInsertionAdapter<AlertData>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind positions 1 to 6 used below.
        return "INSERT OR REPLACE INTO `alertData` (`alertId`,`alertType`,`size`,`action`,`notification`,`value`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertData value) {
        // alertId comes from a primitive getter and is bound directly; the wrapper-typed fields
        // bind NULL when absent, since bindLong cannot take null.
        stmt.bindLong(1, value.getAlertId());
        if (value.getAlertType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getAlertType());
        }
        // size is stored as text produced by Converters; a null result becomes SQL NULL.
        final String _tmp = Converters.listLongToString(value.getSize());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getAction() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAction());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotification());
        }
        if (value.getValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alertData";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<AlertData> alertData) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any bind or insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlertData.insert(alertData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, in finally, so
    // it goes back for reuse even when the delete fails.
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
  public AlertData getByType(int alertType) {
    final String _sql = "SELECT * FROM alertData WHERE alertType=?";
    // Takes a pooled query with room for one bound argument; release in finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alertType);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before any row is read; a missing column throws rather
      // than reading the wrong data.
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final AlertData _result;
      // Only the first row is read: with no rows the result is null, and extra rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new AlertData();
        // alertId goes straight into a primitive; the nullable columns are checked with isNull
        // first, so NULL maps to a null Integer or String.
        _result.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAlertType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAlertType);
        }
        _result.setAlertType(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSize);
        }
        // Converters turns the stored text back into a list; it receives null when the column is
        // NULL.
        _result.setSize(Converters.stringToListLong(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
        }
        _result.setNotification(_tmp_3);
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_4);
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
  public List<AlertData> getByTypes(int... alertTypes) {
    // The IN list needs one placeholder per argument, so the SQL is built per call: for alertTypes
    // {1, 3} it ends in IN (?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM alertData WHERE alertType IN (");
    final int _inputSize = alertTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // With an empty array the argument count is 0 and the SQL ends in IN (), which SQLite accepts
    // and which matches no rows.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in array order from position 1, matching the placeholders left to right.
    for (int _item : alertTypes) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Sized from the row count; when nothing matches the list is empty, not null.
      final List<AlertData> _result = new ArrayList<AlertData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AlertData _item;
        _item = new AlertData();
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAlertType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAlertType);
        }
        _item.setAlertType(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSize);
        }
        _item.setSize(Converters.stringToListLong(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAction);
        }
        _item.setAction(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
        }
        _item.setNotification(_tmp_3);
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfValue);
        }
        _item.setValue(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlertData getDetail(int alertId, int alertType) {
    // Both id and type must match; positions 1 and 2 follow their order in the SQL.
    final String _sql = "SELECT * FROM alertData WHERE alertId=? AND alertType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alertId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, alertType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final AlertData _result;
      // As in getByType: the first matching row, or null when there is none.
      if (_cursor.moveToFirst()) {
        _result = new AlertData();
        _result.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAlertType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAlertType);
        }
        _result.setAlertType(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSize);
        }
        _result.setSize(Converters.stringToListLong(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
        }
        _result.setNotification(_tmp_3);
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_4);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converter classes; the Converters calls above are static and need no instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
