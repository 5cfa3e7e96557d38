/*
 * Persists upload records in the uploadFileData table and reads them back through Room. The
 * constructor prepares an insertion adapter plus two shared UPDATE statements tied to one
 * database. Writes bind their values, run inside a transaction that endTransaction rolls back if
 * the statement throws, and hand their statement back in finally. Reads borrow a pooled query,
 * build one UploadFileData per cursor row, then close the cursor and return the query in finally.
 * Records are matched on folder plus fileName, and the list queries divide rows by whether
 * transferStatus equals a given code.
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

import com.branezo.toolkit.bean.UploadFileData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the uploadFileData table; an upload is found by its folder and file name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadFileDataDao_Impl implements UploadFileDataDao {
  // Database shared by the insertion adapter, both update statements and every read and
  // transaction below.
  private final RoomDatabase __db;

  // Holds the INSERT text and the binding for one UploadFileData; only insert uses it.
  private final EntityInsertionAdapter<UploadFileData> __insertionAdapterOfUploadFileData;

  // Cached UPDATE that changes only transferStatus, reused by each updateStatus call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Cached UPDATE for progress, transferred size and speed, reused by each updateProgress call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  // Only supplies SQL text here; each statement is compiled when first acquired.
  public UploadFileDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadFileData = new EntityInsertionAdapter<UploadFileData>(__db) {
      @Override
      public String createQuery() {
        // Ten columns, _Id to transferSpeed, with placeholders in matching order; there is no
        // taskId or fileUrl, so folder is position 2 and fileMd5 position 5. nullif(?, 0) stores
        // an id of 0 as NULL so SQLite can pick one for an integer primary key, and OR ABORT
        // throws on a constraint conflict.
        return "INSERT OR ABORT INTO `uploadFileData` (`_Id`,`folder`,`fileName`,`fileSize`,`fileMd5`,`transferCompletedTime`,`transferStatus`,`transferProgress`,`transferSize`,`transferSpeed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileData value) {
        // Positions must follow the column list in createQuery; text fields bind NULL when their
        // getter returns null, because bindString does not accept null.
        stmt.bindLong(1, value.get_Id());
        if (value.getFolder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolder());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileSize());
        }
        if (value.getFileMd5() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileMd5());
        }
        if (value.getTransferCompletedTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTransferCompletedTime());
        }
        // Status and progress sit at 7 and 8, as in the insert SQL.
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
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the status; 2 and 3 are the folder and fileName filter.
        final String _query = "UPDATE uploadFileData SET transferStatus=? WHERE folder=? AND fileName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is progress, size, speed, then folder and fileName, the same order as
        // updateProgress's parameters.
        final String _query = "UPDATE uploadFileData SET transferProgress=?, transferSize=?, transferSpeed=? WHERE folder=? AND fileName=?";
        return _query;
      }
    };
  }

  // Inserts one record with no id returned; if the insert throws, the transaction is not marked
  // successful and endTransaction rolls it back.
  @Override
  public void insert(UploadFileData uploadFileData) {
    // Room check that refuses this blocking call while a suspending transaction is active on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadFileData.insert(uploadFileData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose folder and fileName both equal the arguments, or null if none do.
  // A null argument becomes SQL NULL, which never compares equal, so a null folder or fileName
  // always yields null.
  @Override
  public UploadFileData getByFilePath(String folder, String fileName) {
    final String _sql = "SELECT * FROM uploadFileData WHERE folder=? AND fileName=?";
    // Borrows a pooled query for two arguments; the finally block returns it with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (folder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query, and a missing column throws here
      // instead of yielding wrong data.
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      final UploadFileData _result;
      // Reads only the first matching row; further rows with the same folder and fileName are
      // ignored.
      if (_cursor.moveToFirst()) {
        _result = new UploadFileData();
        _result.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        // isNull is checked before getString so a SQL NULL maps to a Java null.
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFolder);
        }
        _result.setFolder(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.setFileName(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _result.setFileSize(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _result.setFileMd5(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfTransferCompletedTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfTransferCompletedTime);
        }
        _result.setTransferCompletedTime(_tmp_4);
        // Status and progress are read directly as ints, mirroring their bindLong binding on
        // insert.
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
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is always closed and the query always returned
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose transferStatus differs from status; rows with a NULL status are
  // excluded because NULL != x is never true. There is no ORDER BY, so row order is up to SQLite,
  // and an empty list comes back when nothing matches.
  @Override
  public List<UploadFileData> getProcessingList(int status) {
    final String _sql = "SELECT * FROM uploadFileData WHERE transferStatus!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      // Sized to the row count so the loop fills it without regrowth.
      final List<UploadFileData> _result = new ArrayList<UploadFileData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UploadFileData _item;
        _item = new UploadFileData();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFolder);
        }
        _item.setFolder(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _item.setFileMd5(_tmp_3);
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
        // A new UploadFileData per row keeps list entries independent of one another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose transferStatus equals status. Example: for stored statuses 0, 3 and 3,
  // a call with 3 returns two records, and getProcessingList(3) returns the remaining one.
  @Override
  public List<UploadFileData> getCompletedList(int status) {
    final String _sql = "SELECT * FROM uploadFileData WHERE transferStatus=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileMd5");
      final int _cursorIndexOfTransferCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "transferCompletedTime");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfTransferProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferProgress");
      final int _cursorIndexOfTransferSize = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSize");
      final int _cursorIndexOfTransferSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "transferSpeed");
      // Presized like the processing list; empty when no row has this status.
      final List<UploadFileData> _result = new ArrayList<UploadFileData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UploadFileData _item;
        _item = new UploadFileData();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFolder);
        }
        _item.setFolder(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        _item.setFileMd5(_tmp_3);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets transferStatus on every row with this folder and fileName, leaving progress and size
  // untouched; null filters match no row.
  @Override
  public void updateStatus(int status, String folder, String fileName) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the cached compiled statement, or a new one while it is busy; release in
    // finally hands it back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    _argIndex = 3;
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    // Binding precedes the transaction; only executeUpdateDelete runs inside it, and its
    // changed-row count is discarded.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  // Writes progress, transferSize and transferSpeed for every row matching folder and fileName,
  // all in one statement, so the three values change together.
  @Override
  public void updateProgress(int progress, String transferSize, String transferSpeed, String folder, String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    int _argIndex = 1;
    // Bound in placeholder order 1 to 5, which here matches the parameter order exactly.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    if (transferSize == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, transferSize);
    }
    _argIndex = 3;
    if (transferSpeed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, transferSpeed);
    }
    _argIndex = 4;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    _argIndex = 5;
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    // If the update throws, setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  // Empty since all columns are plain strings or integers and need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
