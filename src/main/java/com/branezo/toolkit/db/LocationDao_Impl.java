/*
 * Runs the LocationFence reads and writes declared in LocationDao against a RoomDatabase, each
 * call blocking the caller until SQLite finishes. The constructor builds three reusable statement
 * helpers once. Two are an insert adapter and an update adapter that bind a fence's nine columns
 * in a fixed order, and the third is a shared DELETE statement. Write methods run inside a
 * transaction that commits only if setTransactionSuccessful is reached, so an exception rolls the
 * change back. Read methods acquire a pooled query, bind its arguments and map each cursor row,
 * column by column, into a new LocationFence. They close the cursor and release the query in
 * finally.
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

import com.branezo.toolkit.bean.LocationFence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the LocationFence table; alertId is the key.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDao_Impl implements LocationDao {
  // Database that every statement and transaction below runs on; the adapters built in the
  // constructor share it.
  private final RoomDatabase __db;

  // Built once and reused by insert; binds a fence into the INSERT OR ABORT statement.
  private final EntityInsertionAdapter<LocationFence> __insertionAdapterOfLocationFence;

  // Built once and reused by update; finds the stored row by the fence's alertId.
  private final EntityDeletionOrUpdateAdapter<LocationFence> __updateAdapterOfLocationFence;

  // Shared compiled DELETE statement for deleteAll; it must be released after each use so later
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationFence = new EntityInsertionAdapter<LocationFence>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the bind indexes 1 to 9 below, so adding a column means
        // changing both. OR ABORT makes an existing alertId throw instead of replacing the row.
        return "INSERT OR ABORT INTO `LocationFence` (`alertId`,`locationMonitor`,`latitude`,`longitude`,`radius`,`action`,`notification`,`value`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationFence value) {
        stmt.bindLong(1, value.getAlertId());
        // Boxed fields are checked for null first, because unboxing null to bind it would throw a
        // NullPointerException; a null field is stored as SQL NULL.
        if (value.getLocationMonitor() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationMonitor());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getRadius() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getRadius());
        }
        if (value.getAction() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAction());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNotification());
        }
        if (value.getValue() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getValue());
        }
        stmt.bindLong(9, value.getStatus());
      }
    };
    this.__updateAdapterOfLocationFence = new EntityDeletionOrUpdateAdapter<LocationFence>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites every column, including alertId, and the WHERE clause uses the same
        // alertId, so the key stays unchanged. A fence whose alertId has no row updates nothing
        // and raises no error.
        return "UPDATE OR ABORT `LocationFence` SET `alertId` = ?,`locationMonitor` = ?,`latitude` = ?,`longitude` = ?,`radius` = ?,`action` = ?,`notification` = ?,`value` = ?,`status` = ? WHERE `alertId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationFence value) {
        // Indexes 1 to 9 bind the SET values in the same order and with the same null handling as
        // the insert adapter.
        stmt.bindLong(1, value.getAlertId());
        if (value.getLocationMonitor() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationMonitor());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getRadius() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getRadius());
        }
        if (value.getAction() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAction());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNotification());
        }
        if (value.getValue() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getValue());
        }
        stmt.bindLong(9, value.getStatus());
        // Index 10 fills the WHERE placeholder, which ties the update to the row with this
        // alertId.
        stmt.bindLong(10, value.getAlertId());
      }
    };
    // The SQL has no placeholders, so after acquire the statement can be executed with nothing
    // bound.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocationFence";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. If any fence clashes on alertId, including two
  // fences in the same list that share one alertId, the exception skips setTransactionSuccessful
  // and endTransaction rolls back every row already inserted. An empty list commits with no rows
  // written.
  @Override
  public void insert(List<LocationFence> fences) {
    // This is Room's check, repeated in every method, that this blocking call is not made inside a
    // suspending transaction; it runs before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationFence.insert(fences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the one row whose alertId matches the fence. The affected-row count from handle is
  // dropped, so the caller cannot tell that a row was missing.
  @Override
  public void update(LocationFence fence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationFence.handle(fence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every fence. The shared statement is acquired before the transaction starts and
  // released only after it ends, in finally, so it goes back for reuse even when the delete
  // throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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

  // Returns every stored fence as a new list in cursor order; an empty table gives an empty list,
  // never null.
  @Override
  public List<LocationFence> getAll() {
    final String _sql = "SELECT * FROM LocationFence";
    // Pooled query with zero arguments; it must be released after the cursor closes, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the cursor, and null passes no cancellation
    // signal, so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfLocationMonitor = CursorUtil.getColumnIndexOrThrow(_cursor, "locationMonitor");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Sized to the row count so the list does not grow while it fills.
      final List<LocationFence> _result = new ArrayList<LocationFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocationFence _item;
        _item = new LocationFence();
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final String _tmp;
        // Each nullable column is tested with isNull first, so a stored NULL becomes a null field
        // rather than a zero from getDouble or getInt.
        if (_cursor.isNull(_cursorIndexOfLocationMonitor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocationMonitor);
        }
        _item.setLocationMonitor(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmp_1);
        final Double _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfRadius);
        }
        _item.setRadius(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAction);
        }
        _item.setAction(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfNotification);
        }
        _item.setNotification(_tmp_5);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfValue);
        }
        _item.setValue(_tmp_6);
        // status, like alertId, is read with plain getInt and no null test, matching the unchecked
        // binds in the adapters.
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, both on a normal return and on
      // an exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same row mapping as getAll, limited to fences whose status equals the argument. For
  // example, getAll(1) binds 1 to the single placeholder and returns only rows stored with status
  // 1, or an empty list.
  @Override
  public List<LocationFence> getAll(int status) {
    final String _sql = "SELECT * FROM LocationFence WHERE status=?";
    // The 1 is the placeholder count and must match the number of bind calls that follow; bind
    // indexes start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfLocationMonitor = CursorUtil.getColumnIndexOrThrow(_cursor, "locationMonitor");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<LocationFence> _result = new ArrayList<LocationFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocationFence _item;
        _item = new LocationFence();
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocationMonitor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocationMonitor);
        }
        _item.setLocationMonitor(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmp_1);
        final Double _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfRadius);
        }
        _item.setRadius(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAction);
        }
        _item.setAction(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfNotification);
        }
        _item.setNotification(_tmp_5);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfValue);
        }
        _item.setValue(_tmp_6);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the fence with this alertId, or null when no row matches. Only the first cursor row is
  // mapped, which is the only row there can be when alertId is the table key.
  @Override
  public LocationFence getById(int alertId) {
    final String _sql = "SELECT * FROM LocationFence WHERE alertId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alertId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfLocationMonitor = CursorUtil.getColumnIndexOrThrow(_cursor, "locationMonitor");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final LocationFence _result;
      // moveToFirst returns false on an empty result, which leads to the null branch instead of a
      // read from a row that does not exist.
      if (_cursor.moveToFirst()) {
        _result = new LocationFence();
        _result.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLocationMonitor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLocationMonitor);
        }
        _result.setLocationMonitor(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _result.setLatitude(_tmp_1);
        final Double _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.setLongitude(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRadius)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfRadius);
        }
        _result.setRadius(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfNotification)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfNotification);
        }
        _result.setNotification(_tmp_5);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_6);
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the fences whose action equals the argument, so the result is 0 when none match. A null
  // action is bound as SQL NULL, and action = NULL is never true in SQL. So a null argument also
  // gives 0; it does not count the fences whose action is null.
  @Override
  public int getLockCount(String action) {
    final String _sql = "SELECT COUNT(*) FROM LocationFence WHERE action=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so the else branch is only a fallback
      // for an empty cursor.
      if(_cursor.moveToFirst()) {
        // Column 0 holds the single COUNT(*) value.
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

  // Empty because every column maps to a String, a number or a boxed number, none of which needs a
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
