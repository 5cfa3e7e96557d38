/*
 * Implements AppTimeFenceDao against a Room database. Inserts bind each AppTimeFence's id,
 * package, name and serialized time list into an INSERT OR ABORT statement, and deleteAll runs one
 * shared DELETE statement. The two reads map cursor rows back to AppTimeFence objects. Writes run
 * inside a transaction on the shared database, and the timeVal list moves between object and JSON
 * text through Converters.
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

import com.branezo.toolkit.bean.AppTimeFence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppTimeFenceDao_Impl implements AppTimeFenceDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement; its bind method is called once for each list element.
   */
  private final EntityInsertionAdapter<AppTimeFence> __insertionAdapterOfAppTimeFence;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppTimeFenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppTimeFence = new EntityInsertionAdapter<AppTimeFence>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before storing it. For example, an _Id of 0 is
        // written as NULL, while an _Id of 12 is stored as 12.
        return "INSERT OR ABORT INTO `appTimeFence` (`_Id`,`pkgName`,`name`,`timeVal`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppTimeFence value) {
        // The id is always bound, even when it is 0; the nullif in the SQL decides whether it is
        // kept.
        stmt.bindLong(1, value.get_Id());
        if (value.getPkgName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPkgName());
        }
        // name and timeVal are read as public fields, while the id and package name go through
        // accessors.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        // The list of time values is stored as JSON text; a null result becomes SQL NULL in
        // position 4.
        final String _tmp = Converters.listTimeValToString(value.timeVal);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM appTimeFence";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<AppTimeFence> timeFences) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // On a conflict, ABORT makes the statement throw, so setTransactionSuccessful is skipped and
      // endTransaction rolls back every fence already inserted from this list: either all of them
      // are stored or none are.
      __insertionAdapterOfAppTimeFence.insert(timeFences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is freed even if the delete throws.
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
  public List<AppTimeFence> getAll() {
    final String _sql = "SELECT * FROM appTimeFence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once per query, before the row loop starts.
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timeVal");
      final List<AppTimeFence> _result = new ArrayList<AppTimeFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppTimeFence _item;
        _item = new AppTimeFence();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkgName(_tmp);
        // A NULL name stays null on the object instead of becoming a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeVal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTimeVal);
        }
        // The JSON text in timeVal is parsed back into a list of TimeVal objects.
        _item.timeVal = Converters.stringToListTimeVal(_tmp_1);
        _result.add(_item);
      }
      // No rows give an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppTimeFence> getByPackageName(String packageName) {
    final String _sql = "SELECT * FROM appTimeFence where pkgName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null package name binds NULL, which matches no row under SQL's = comparison, so the result
    // is then an empty list.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_Id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timeVal");
      final List<AppTimeFence> _result = new ArrayList<AppTimeFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppTimeFence _item;
        _item = new AppTimeFence();
        _item.set_Id(_cursor.getInt(_cursorIndexOf_Id));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkgName(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeVal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTimeVal);
        }
        _item.timeVal = Converters.stringToListTimeVal(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no externally supplied converters; Converters is called only through its static
   * methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
