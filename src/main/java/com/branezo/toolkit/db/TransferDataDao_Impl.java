/*
 * Stores and reads download records in the transferData table through Room. The constructor builds
 * one insertion adapter and three shared UPDATE statements against the given database. Each write
 * binds its arguments, runs inside a begin, mark-successful and end transaction so a thrown error
 * rolls back, and returns its statement in finally. Each read takes a pooled query, copies every
 * cursor row field by field into a TransferData, and closes the cursor and releases the query in
 * finally. Rows are addressed by the pair fileUrl plus folder, and the list reads split rows by
 * whether transferStatus equals a given code.
 */
package com.branezo.toolkit.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.branezo.toolkit.bean.TransferData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the transferData table; a download is found by its address and folder.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransferDataDao_Impl implements TransferDataDao {
  // Database that every statement and transaction here runs against; the insertion adapter and the
  // three update statements are all bound to it in the constructor.
  private final RoomDatabase __db;

  // Holds the INSERT text and the binding for one TransferData; only singleInsert uses it.
  private final EntityInsertionAdapter<TransferData> __insertionAdapterOfTransferData;

  // Cached UPDATE for progress, transferred size and speed, acquired and released around each
  // updateTransferProgress call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransferProgress;

  // Cached UPDATE that changes only transferStatus, used by updateTransferStatus.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransferStatus;

  // Cached UPDATE that writes status, completion time and file size in one statement, used by
  // updateTransferStatusAndTime.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransferStatusAndTime;

  // No SQL runs here: createQuery only supplies text, which the library compiles when a statement
  // is first acquired.
  public TransferDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferData = new EntityInsertionAdapter<TransferData>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders share one order that bind must follow: 1 is _Id, 2 taskId, and
        // so on up to 12 fileMd5. nullif(?, 0) stores an id of 0 as NULL, letting SQLite choose
        // the key when _Id is an integer primary key; any other id is written as given. OR ABORT
        // makes a constraint conflict fail the statement and throw.
        return "INSERT OR ABORT INTO `transferData` (`_Id`,`taskId`,`folder`,`fileName`,`fileSize`,`transferCompletedTime`,`transferStatus`,`transferProgress`,`transferSize`,`transferSpeed`,`fileUrl`,`fileMd5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferData value) {
        // _Id and the two numeric fields at 7 and 8 go through bindLong directly; each text column
        // binds NULL when its getter returns null, because bindString does not accept a null
        // value.
        stmt.bindLong(1, value.get_Id());
        if (value.getTaskId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTaskId());
        }
        if (value.getFolder() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFolder());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileSize());
        }
        if (value.getTransferCompletedTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTransferCompletedTime());
        }
        // Positions 7 and 8 are status then progress; swapping them would store the status in the
        // progress column.
        stmt.bindLong(7, value.getTransferStatus());
        stmt.bindLong(8, value.getTransferProgress());
        if (value.getTransferSize() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTransferSize());
        }
        if (value.getTransferSpeed() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTransferSpeed());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileUrl());
        }
        if (value.getFileMd5() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFileMd5());
        }
      }
    };
    this.__preparedStmtOfUpdateTransferProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is progress, size, speed, then the fileUrl and folder filter;
        // updateTransferProgress binds at exactly these positions.
        final String _query = "UPDATE transferData SET transferProgress=?, transferSize=?, transferSpeed=? WHERE fileUrl=? AND folder=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTransferStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new status; 2 and 3 are the fileUrl and folder filter.
        final String _query = "UPDATE transferData SET transferStatus=? WHERE fileUrl=? AND folder=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTransferStatusAndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // fileSize is the third placeholder here, although updateTransferStatusAndTime takes it as
        // its last parameter.
        final String _query = "UPDATE transferData SET transferStatus=?, transferCompletedTime=?, fileSize=? WHERE fileUrl=? AND folder=?";
        return _query;
      }
    };
  }

  // Inserts one record and returns nothing, so the caller learns no assigned id; a constraint
  // conflict throws out of this method.
  @Override
  public void singleInsert(TransferData transferData) {
    // Room check that refuses this blocking call while a suspending transaction is active on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // transaction back.
      __insertionAdapterOfTransferData.insert(transferData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose fileUrl and folder both equal the arguments, or null when none
  // match. A null argument is bound as SQL NULL, and a comparison with NULL is never true, so a
  // null url or folder always yields null.
  @Override
  public TransferData getByTypeAndUrl(String url, String folder) {
    final String _sql = "SELECT * FROM transferData WHERE fileUrl=? AND folder=?";
    // Takes a query object from Room's pool sized for two arguments; release in the finally block
    // gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying its rows into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if the
      // table lacks a column, so a schema mismatch fails here instead of reading a wrong field.
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      final TransferData _result;
      // Only the first matching row is read; further rows with the same url and folder are
      // ignored.
      if (_cursor.moveToFirst()) {
        _result = new TransferData();
        _result.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        // Each text column is tested with isNull first so a SQL NULL becomes a Java null.
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTaskId);
        }
        _result.setTaskId(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFolder);
        }
        _result.setFolder(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.setFileName(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _result.setFileSize(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTransferCompletedTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfTransferCompletedTime);
        }
        _result.setTransferCompletedTime(_tmp_4);
        // Status and progress are read straight as ints, matching how the insert binds them with
        // bindLong.
        _result.setTransferStatus(_cursor.getInt(_cursorIndexOfTransferStatus));
        _result.setTransferProgress(_cursor.getInt(_cursorIndexOfTransferProgress));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTransferSize)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTransferSize);
        }
        _result.setTransferSize(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTransferSpeed)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfTransferSpeed);
        }
        _result.setTransferSpeed(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _result.setFileUrl(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _result.setFileMd5(_tmp_8);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose transferStatus differs from status; rows with a NULL status are left
  // out because NULL != x is not true. The query has no ORDER BY, so order is whatever SQLite
  // returns. The result is an empty list, not null, when nothing matches.
  @Override
  public List<TransferData> getProcessingList(int status) {
    final String _sql = "SELECT * FROM transferData WHERE transferStatus!=?";
    // One placeholder, bound below with the status code as a long.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      // Sized to the cursor's row count so adding every row needs no regrowth.
      final List<TransferData> _result = new ArrayList<TransferData>(_cursor.getCount());
      // moveToNext from the initial position before the first row visits each row once and stops
      // after the last.
      while (_cursor.moveToNext()) {
        final TransferData _item;
        _item = new TransferData();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFolder);
        }
        _item.setFolder(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTransferCompletedTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfTransferCompletedTime);
        }
        _item.setTransferCompletedTime(_tmp_4);
        _item.setTransferStatus(_cursor.getInt(_cursorIndexOfTransferStatus));
        _item.setTransferProgress(_cursor.getInt(_cursorIndexOfTransferProgress));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTransferSize)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTransferSize);
        }
        _item.setTransferSize(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTransferSpeed)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfTransferSpeed);
        }
        _item.setTransferSpeed(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item.setFileUrl(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _item.setFileMd5(_tmp_8);
        // Each row gets its own new TransferData, so the list never holds two references to one
        // object.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Complement of getProcessingList for non-NULL statuses: every row whose transferStatus equals
  // status. Example: with rows at statuses 0, 1 and 2, a call with 2 returns only the third row,
  // while getProcessingList(2) returns the other two.
  @Override
  public List<TransferData> getCompletedByType(int status) {
    final String _sql = "SELECT * FROM transferData WHERE transferStatus=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The code is bound as a long and compared as an integer against the stored status.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      final List<TransferData> _result = new ArrayList<TransferData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TransferData _item;
        _item = new TransferData();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFolder);
        }
        _item.setFolder(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTransferCompletedTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfTransferCompletedTime);
        }
        _item.setTransferCompletedTime(_tmp_4);
        _item.setTransferStatus(_cursor.getInt(_cursorIndexOfTransferStatus));
        _item.setTransferProgress(_cursor.getInt(_cursorIndexOfTransferProgress));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTransferSize)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTransferSize);
        }
        _item.setTransferSize(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTransferSpeed)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfTransferSpeed);
        }
        _item.setTransferSpeed(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfFileUrl);
        }
        _item.setFileUrl(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _item.setFileMd5(_tmp_8);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes percent to transferProgress, progressText to transferSize and speed to transferSpeed
  // for every row matching url and folder. A null url or folder matches no row, so nothing
  // changes; the count of changed rows from executeUpdateDelete is discarded.
  @Override
  public void updateTransferProgress(int percent, String progressText, String speed, String url, String folder) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement, or a fresh one while that is in use;
    // release in finally returns it so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransferProgress.acquire();
    int _argIndex = 1;
    // Arguments are bound in placeholder order 1 to 5, which here is also parameter order.
    _stmt.bindLong(_argIndex, percent);
    _argIndex = 2;
    if (progressText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, progressText);
    }
    _argIndex = 3;
    if (speed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, speed);
    }
    _argIndex = 4;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 5;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    // Only the execute step is inside the transaction; binding happens before it opens, and
    // endTransaction rolls back if executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTransferProgress.release(_stmt);
    }
  }

  // Sets transferStatus on every row matching url and folder, leaving progress, size, speed and
  // times as they were.
  @Override
  public void updateTransferStatus(int status, String url, String folder) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransferStatus.acquire();
    int _argIndex = 1;
    // Status takes placeholder 1, ahead of the two filter values.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 3;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTransferStatus.release(_stmt);
    }
  }

  // Sets status, completion time and file size in one statement, so a reader never sees the new
  // status without the other two values. Parameter and placeholder order differ: completedTime
  // goes to 2, fileSize, the last parameter, to 3, and url and folder to 4 and 5.
  @Override
  public void updateTransferStatusAndTime(int status, String completedTime, String url, String folder, String fileSize) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransferStatusAndTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (completedTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, completedTime);
    }
    _argIndex = 3;
    // Placeholder 3 is fileSize per the constructor's SQL; binding url here instead would write
    // the url into fileSize and filter on the wrong value.
    if (fileSize == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileSize);
    }
    _argIndex = 4;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 5;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    // The update runs in its own transaction, rolled back by endTransaction if the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTransferStatusAndTime.release(_stmt);
    }
  }

  // Empty because every column maps directly to a string or an integer, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
