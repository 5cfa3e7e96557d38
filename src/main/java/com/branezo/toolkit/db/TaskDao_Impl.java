/*
 * Stores and loads TaskData rows in the TaskData table of a RoomDatabase. The constructor builds
 * one insert adapter, one update adapter and two shared delete statements, all tied to the same
 * __db, and the public methods reuse them. Each read binds its arguments to a pooled
 * RoomSQLiteQuery and copies every cursor row, column by column, into a new TaskData, with SQL
 * NULL kept as Java null. Each write runs inside a transaction that commits only if its statement
 * finishes without throwing. getAll, getTask, getIdelTasks and getTasks skip rows whose status is
 * 'SUCCESS'; getByStatus and the deletes do not filter on status.
 */
package com.branezo.toolkit.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.branezo.toolkit.bean.TaskData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the TaskData table; name is the key every insert and update matches on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDao_Impl implements TaskDao {
  // Every adapter and statement below is bound to this database, which also supplies the
  // transactions and the invalidation tracker used by the LiveData reads.
  private final RoomDatabase __db;

  // Reused by both insert overloads. INSERT OR REPLACE means a row that collides on a unique key
  // is deleted and the new one is written in its place, so a duplicate replaces the stored row
  // instead of failing.
  private final EntityInsertionAdapter<TaskData> __insertionAdapterOfTaskData;

  // Reused by both update overloads; the row to change is located by the name bound as the eighth
  // argument.
  private final EntityDeletionOrUpdateAdapter<TaskData> __updateAdapterOfTaskData;

  // A single compiled statement shared by all deleteCmd calls; each call acquires it, binds the
  // name and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCmd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the statement holders; each SQL string is compiled when its holder is first
  // acquired.
  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskData = new EntityInsertionAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used in bind: status is 1, name 2,
        // and so on up to result at 7. Reordering one without the other writes values into the
        // wrong columns.
        return "INSERT OR REPLACE INTO `TaskData` (`status`,`name`,`value`,`version`,`extend`,`policyId`,`result`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskData value) {
        if (value.getStatus() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          // value is an Integer, widened to long for binding; the reads take it back with getInt.
          stmt.bindLong(3, value.getValue());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getExtend() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtend());
        }
        if (value.getPolicyId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPolicyId());
        }
        if (value.getResult() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResult());
        }
      }
    };
    this.__updateAdapterOfTaskData = new EntityDeletionOrUpdateAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        // If the new values collide with another row on a unique constraint, OR REPLACE deletes
        // that other row so the update goes through. name is set to the same value the WHERE
        // clause matches, so an update never renames a row.
        return "UPDATE OR REPLACE `TaskData` SET `status` = ?,`name` = ?,`value` = ?,`version` = ?,`extend` = ?,`policyId` = ?,`result` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskData value) {
        if (value.getStatus() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getValue());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getExtend() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtend());
        }
        if (value.getPolicyId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPolicyId());
        }
        if (value.getResult() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResult());
        }
        // The WHERE key repeats getName(). A null name binds NULL, and name = NULL is never true,
        // so that task updates no row.
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
      }
    };
    this.__preparedStmtOfDeleteCmd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TaskData WHERE name =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TaskData";
        return _query;
      }
    };
  }

  // Blocking read of every row whose status is not 'SUCCESS'. Rows with a NULL status are left out
  // as well, because NULL != 'SUCCESS' is not true in SQL.
  @Override
  public List<TaskData> getAll() {
    final String _sql = "SELECT * FROM TaskData WHERE status!='SUCCESS'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects this blocking call when it is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false returns the cursor without copying it, and null means the query has no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop, so the mapping does not depend
      // on the table's column order; a missing column throws here.
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
      final int _cursorIndexOfPolicyId = CursorUtil.getColumnIndexOrThrow(_cursor, "policyId");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      // The list is presized to the number of rows in the cursor.
      final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskData _item;
        _item = new TaskData();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmp_1);
        final Integer _tmp_2;
        // getInt cannot return null, so this check keeps a NULL value as a null Integer instead of
        // a number.
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
        }
        _item.setValue(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfExtend)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfExtend);
        }
        _item.setExtend(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPolicyId)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPolicyId);
        }
        _item.setPolicyId(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfResult);
        }
        _item.setResult(_tmp_6);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first non-'SUCCESS' row whose name equals cmd, or null if none matches. A null cmd
  // binds NULL, which matches no name, so the result is null.
  @Override
  public TaskData getTask(String cmd) {
    final String _sql = "SELECT * FROM TaskData WHERE name = ? AND status!='SUCCESS'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cmd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cmd);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
      final int _cursorIndexOfPolicyId = CursorUtil.getColumnIndexOrThrow(_cursor, "policyId");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final TaskData _result;
      // Only the first row is mapped. With no ORDER BY, the query does not fix which row comes
      // first when several share the name.
      if (_cursor.moveToFirst()) {
        _result = new TaskData();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfExtend)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfExtend);
        }
        _result.setExtend(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPolicyId)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPolicyId);
        }
        _result.setPolicyId(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfResult);
        }
        _result.setResult(_tmp_6);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Observable list of the unfinished rows named 'OFFLINE' plus those named cmd. With cmd null,
  // the second test never matches, so only 'OFFLINE' rows come back. With cmd 'OFFLINE', the same
  // rows pass both tests and each appears once.
  @Override
  public LiveData<List<TaskData>> getIdelTasks(String cmd) {
    final String _sql = "SELECT * FROM TaskData WHERE (name = 'OFFLINE' or name =?) AND status!='SUCCESS'";
    // The query is bound once here and reused on every refresh, so it lives as long as the
    // LiveData instead of being released after one read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cmd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cmd);
    }
    // Room re-runs this Callable whenever the TaskData table is written and posts the new list.
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"TaskData"}, false, new Callable<List<TaskData>>() {
      @Override
      public List<TaskData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
          final int _cursorIndexOfPolicyId = CursorUtil.getColumnIndexOrThrow(_cursor, "policyId");
          final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
          final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskData _item;
            _item = new TaskData();
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
            }
            _item.setValue(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVersion);
            }
            _item.setVersion(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfExtend)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfExtend);
            }
            _item.setExtend(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfPolicyId)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfPolicyId);
            }
            _item.setPolicyId(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfResult)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfResult);
            }
            _item.setResult(_tmp_6);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the bound statement is needed again on the
          // next refresh.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns one unfinished row whose name is any of ids, or null. ids must not be null, because
  // ids.length is read before anything else.
  @Override
  public TaskData getTasks(String... ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TaskData WHERE name in (");
    final int _inputSize = ids.length;
    // One placeholder per id: for ids {"A","B"} the SQL reads "name in (?,?) AND status!='SUCCESS'
    // limit 1" and _argCount is 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // limit 1 stops at the first match; with no ORDER BY, the query does not fix which id's row is
    // returned.
    _stringBuilder.append(") AND status!='SUCCESS' limit 1");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in array order at indexes 1 to n to match the placeholders; a null id binds NULL
    // and can match no row.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
      final int _cursorIndexOfPolicyId = CursorUtil.getColumnIndexOrThrow(_cursor, "policyId");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final TaskData _result;
      if (_cursor.moveToFirst()) {
        _result = new TaskData();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
        }
        _result.setValue(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfExtend)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfExtend);
        }
        _result.setExtend(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPolicyId)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPolicyId);
        }
        _result.setPolicyId(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfResult);
        }
        _result.setResult(_tmp_6);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Observable list of every row with exactly this status. Unlike the other reads, it includes
  // 'SUCCESS' when asked for; a null status gives an empty list on every refresh.
  @Override
  public LiveData<List<TaskData>> getByStatus(String status) {
    final String _sql = "SELECT * FROM TaskData WHERE status=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"TaskData"}, false, new Callable<List<TaskData>>() {
      @Override
      public List<TaskData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
          final int _cursorIndexOfPolicyId = CursorUtil.getColumnIndexOrThrow(_cursor, "policyId");
          final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
          final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskData _item;
            _item = new TaskData();
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfValue);
            }
            _item.setValue(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfVersion);
            }
            _item.setVersion(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfExtend)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfExtend);
            }
            _item.setExtend(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfPolicyId)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfPolicyId);
            }
            _item.setPolicyId(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfResult)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfResult);
            }
            _item.setResult(_tmp_6);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls back the entire batch.
  @Override
  public void insert(List<TaskData> task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskData.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One row, with the same commit-or-roll-back pattern, so an exception leaves the table
  // unchanged.
  @Override
  public void insert(TaskData task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskData.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the UPDATE once per task inside one transaction. Tasks whose name matches
  // no row change nothing, and a throw rolls back every task in the list.
  @Override
  public void update(List<TaskData> tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskData.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One task, located by its name; if no row has that name, nothing changes.
  @Override
  public void update(TaskData task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskData.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCmd(String cmd) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. The finally releases it
    // after endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCmd.acquire();
    int _argIndex = 1;
    // A null cmd binds NULL, which no name equals, so deleteCmd(null) deletes nothing.
    if (cmd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cmd);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCmd.release(_stmt);
    }
  }

  // Removes every row, including 'SUCCESS' ones, in one transaction.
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

  // Reports that this class needs no type converters; every column is bound and read with plain
  // string or integer calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
