/*
 * Runs the lockRecord operations declared in LockRecordDao on a RoomDatabase as blocking calls.
 * The constructor builds entity adapters for insert, update and delete, which bind a record's
 * fields by position. It also builds four shared statements for the fixed-SQL wipe and lock
 * updates. Every write, whether through an adapter or a shared statement, runs in its own
 * transaction that commits only when setTransactionSuccessful is reached. Reads bind their
 * arguments into a pooled query, map each cursor row into a new LockRecord, and close the cursor
 * and release the query in finally.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.branezo.toolkit.bean.LockRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the lockRecord table; id is assigned when a record's id is 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LockRecordDao_Impl implements LockRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LockRecord> __insertionAdapterOfLockRecord;

  private final EntityDeletionOrUpdateAdapter<LockRecord> __updateAdapterOfLockRecord;

  // Deletes by id only; the other fields of the passed record play no part.
  private final EntityDeletionOrUpdateAdapter<LockRecord> __deletionAdapterOfLockRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllStatus;

  // Backs the two-argument updateLockStatu, which is scoped to one alertType.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLockStatu_2;

  // Backs the three-argument updateLockStatu, which is scoped to one alertId within one alertType.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLockStatu_3;

  public LockRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockRecord = new EntityInsertionAdapter<LockRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns one, while a non-zero id
        // is stored as given. For example, id 0 lets the table pick the key, and id 7 inserts row
        // 7 or aborts if a row with id 7 already exists.
        return "INSERT OR ABORT INTO `lockRecord` (`id`,`alertId`,`alertType`,`lock`,`lockTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockRecord value) {
        // getId is bound as it is, and the nullif in the SQL handles the 0 case. The assigned id
        // is never written back to the record, since insert returns nothing.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAlertId());
        stmt.bindLong(3, value.getAlertType());
        stmt.bindLong(4, value.getLock());
        stmt.bindLong(5, value.getLockTime());
      }
    };
    this.__updateAdapterOfLockRecord = new EntityDeletionOrUpdateAdapter<LockRecord>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id, so the record must carry the id stored in the table, as one read
        // through getRecordById or a list query does. A freshly built record with id 0 matches no
        // row unless a row has id 0.
        return "UPDATE OR ABORT `lockRecord` SET `id` = ?,`alertId` = ?,`alertType` = ?,`lock` = ?,`lockTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAlertId());
        stmt.bindLong(3, value.getAlertType());
        stmt.bindLong(4, value.getLock());
        stmt.bindLong(5, value.getLockTime());
        // Index 6 fills WHERE id = ?, so the id in SET is rewritten to the same value.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__deletionAdapterOfLockRecord = new EntityDeletionOrUpdateAdapter<LockRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `lockRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockRecord value) {
        // Only the id is bound, so a record whose id matches no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lockRecord";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is one placeholder for the new lock value and no WHERE clause, so the statement
        // touches every row.
        final String _query = "UPDATE lockRecord SET lock=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLockStatu_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lockRecord SET lock=? WHERE alertType=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLockStatu_3 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lockRecord SET lock=? WHERE alertId=? AND alertType=?";
        return _query;
      }
    };
  }

  // Inserts one record in its own transaction. An id clash aborts and rolls back, and the
  // exception reaches the caller.
  @Override
  public void insert(LockRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLockRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites all columns of the row with the record's id; the matched-row count from handle is
  // discarded.
  @Override
  public void update(LockRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLockRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows handle removed: 1 when a row had the record's id, 0 otherwise. The
  // return sits inside try, so the count comes back after finally ends the transaction. That
  // transaction commits because setTransactionSuccessful has already run.
  @Override
  public int delete(LockRecord record) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfLockRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every lock record; the shared statement is released in finally after the transaction
  // ends, even on failure.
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

  // Returns the first row that matches both alertId and alertType, or null when none match. There
  // is no ORDER BY, so if several rows share the pair, SQLite decides which one comes first.
  @Override
  public LockRecord getRecordById(int alertId, int alertType) {
    final String _sql = "SELECT * FROM lockRecord WHERE alertId=? AND alertType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alertId);
    // alertType fills the second placeholder; the bind order must follow the SQL order, alertId
    // then alertType.
    _argIndex = 2;
    _statement.bindLong(_argIndex, alertType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(_cursor, "lock");
      final int _cursorIndexOfLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lockTime");
      final LockRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new LockRecord();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        _result.setAlertType(_cursor.getInt(_cursorIndexOfAlertType));
        _result.setLock(_cursor.getInt(_cursorIndexOfLock));
        // lockTime alone is read as a long; the other columns come back as int.
        _result.setLockTime(_cursor.getLong(_cursorIndexOfLockTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the records whose lock equals the argument, or returns an empty list; each row becomes a
  // new LockRecord, in cursor order.
  @Override
  public List<LockRecord> getLockList(int lock) {
    final String _sql = "SELECT * FROM lockRecord WHERE lock=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lock);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(_cursor, "lock");
      final int _cursorIndexOfLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lockTime");
      final List<LockRecord> _result = new ArrayList<LockRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LockRecord _item;
        _item = new LockRecord();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        _item.setAlertType(_cursor.getInt(_cursorIndexOfAlertType));
        _item.setLock(_cursor.getInt(_cursorIndexOfLock));
        _item.setLockTime(_cursor.getLong(_cursorIndexOfLockTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same mapping as getLockList, filtered on alertType instead of lock.
  @Override
  public List<LockRecord> getByType(int alertType) {
    final String _sql = "SELECT * FROM lockRecord WHERE alertType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alertType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(_cursor, "lock");
      final int _cursorIndexOfLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lockTime");
      final List<LockRecord> _result = new ArrayList<LockRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LockRecord _item;
        _item = new LockRecord();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        _item.setAlertType(_cursor.getInt(_cursorIndexOfAlertType));
        _item.setLock(_cursor.getInt(_cursorIndexOfLock));
        _item.setLockTime(_cursor.getLong(_cursorIndexOfLockTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the IN list at call time, with one placeholder per element. For [2, 5] the SQL ends in
  // IN (?,?), with 2 bound at index 1 and 5 at index 2. An empty list gives IN () with no
  // arguments, and a null list throws at size().
  @Override
  public List<LockRecord> getByTypes(List<Integer> alertTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lockRecord WHERE alertType IN (");
    final int _inputSize = alertTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The IN list supplies every argument, so the count is simply the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : alertTypes) {
      // A null element is bound as NULL, which no alertType equals in SQL, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alertId");
      final int _cursorIndexOfAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "alertType");
      final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(_cursor, "lock");
      final int _cursorIndexOfLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lockTime");
      final List<LockRecord> _result = new ArrayList<LockRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LockRecord _item;
        _item = new LockRecord();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setAlertId(_cursor.getInt(_cursorIndexOfAlertId));
        _item.setAlertType(_cursor.getInt(_cursorIndexOfAlertType));
        _item.setLock(_cursor.getInt(_cursorIndexOfLock));
        _item.setLockTime(_cursor.getLong(_cursorIndexOfLockTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds the lock value before the transaction opens, then sets it on every row. The statement is
  // released after endTransaction, in finally.
  @Override
  public void updateAllStatus(int lock) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lock);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllStatus.release(_stmt);
    }
  }

  // Sets lock on every record of one alertType; the arguments bind in SQL order, lock first, then
  // alertType.
  @Override
  public void updateLockStatu(int lock, int alertType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLockStatu_2.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lock);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, alertType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLockStatu_2.release(_stmt);
    }
  }

  // Sets lock on the records that match both alertId and alertType. All three parameters are ints,
  // so swapping alertId and alertType at the call site would quietly update other rows.
  @Override
  public void updateLockStatu(int lock, int alertId, int alertType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLockStatu_3.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lock);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, alertId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, alertType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLockStatu_3.release(_stmt);
    }
  }

  // Empty because every column is an int or a long, neither of which needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
