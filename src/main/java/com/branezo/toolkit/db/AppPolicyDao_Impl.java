/*
 * Stores and reads app policy rows in the appPolicy table of a Room database. Writes go through an
 * insertion adapter that binds each AppPolicy's eight fields to an INSERT OR REPLACE statement.
 * Deletes go through one reusable DELETE statement, and both kinds of write run inside a
 * transaction on the shared database. The three reads run a SELECT, look up each column's index by
 * name, and rebuild AppPolicy objects field by field. On the way back, the two JSON text columns
 * are turned into objects by Converters and by a ListMapConverter instance. Every read and write
 * first checks that it is not running inside a suspending transaction.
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

import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.ListMapConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppPolicyDao_Impl implements AppPolicyDao {
  /**
   * Database given by the caller; every statement, transaction and query in this class runs
   * against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call; it holds the INSERT statement
   * and binds each entity in turn.
   */
  private final EntityInsertionAdapter<AppPolicy> __insertionAdapterOfAppPolicy;

  /**
   * Shared DELETE statement; users must acquire it and release it again after use, as deleteAll
   * does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Used only when reading, to turn the appPermsPolicy text back into an object; writing calls the
   * static ListMapConverter.objectToString instead.
   */
  private final com.branezo.toolkit.bean.ListMapConverter __listMapConverter = new com.branezo.toolkit.bean.ListMapConverter();

  public AppPolicyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppPolicy = new EntityInsertionAdapter<AppPolicy>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used by bind, from hideIcon at 1
        // to pkgName at 8. A row that clashes on a unique or primary key is replaced rather than
        // raising an error.
        return "INSERT OR REPLACE INTO `appPolicy` (`hideIcon`,`disableApp`,`blockNotification`,`initialUpdate`,`keepAlive`,`appPermissions`,`appPermsPolicy`,`pkgName`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppPolicy value) {
        // The five flag fields take positions 1 to 5 and are bound as SQLite integers.
        stmt.bindLong(1, value.getHideIcon());
        stmt.bindLong(2, value.getDisableApp());
        stmt.bindLong(3, value.getBlockNotification());
        stmt.bindLong(4, value.getInitialUpdate());
        stmt.bindLong(5, value.getKeepAlive());
        // The permission map is stored as JSON text; a null result from the converter is bound as
        // SQL NULL, because bindString does not accept null.
        final String _tmp = Converters.mapToString(value.getAppPermissions());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // Same pattern for appPermsPolicy in position 7, using ListMapConverter's static
        // serializer.
        final String _tmp_1 = ListMapConverter.objectToString(value.getAppPermsPolicy());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        // A null package name becomes SQL NULL in position 8.
        if (value.getPkgName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPkgName());
        }
      }
    };
    // Built once; acquire hands back the same compiled statement whenever it is not already in
    // use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM appPolicy";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<AppPolicy> list) {
    // Throws if the current thread is inside a suspending transaction, so this blocking write is
    // kept off that path.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound and executed in order inside one transaction; if any step throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row written so far
      // in this call.
      __insertionAdapterOfAppPolicy.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both paths; the transaction commits only when it was marked successful above.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally, so it is
    // freed even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement for reuse by later deleteAll calls.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AppPolicy> getAll() {
    final String _sql = "SELECT * FROM appPolicy";
    // Takes a query object from Room's pool with zero bind arguments; it goes back to the pool in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied into memory first, and no cancellation signal
    // is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are found by column name, so the table's column order does not matter, and a
      // missing column throws instead of reading the wrong field.
      final int _cursorIndexOfHideIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "hideIcon");
      final int _cursorIndexOfDisableApp = CursorUtil.getColumnIndexOrThrow(_cursor, "disableApp");
      final int _cursorIndexOfBlockNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blockNotification");
      final int _cursorIndexOfInitialUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "initialUpdate");
      final int _cursorIndexOfKeepAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "keepAlive");
      final int _cursorIndexOfAppPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermissions");
      final int _cursorIndexOfAppPermsPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermsPolicy");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<AppPolicy> _result = new ArrayList<AppPolicy>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppPolicy _item;
        _item = new AppPolicy();
        _item.setHideIcon(_cursor.getInt(_cursorIndexOfHideIcon));
        _item.setDisableApp(_cursor.getInt(_cursorIndexOfDisableApp));
        _item.setBlockNotification(_cursor.getInt(_cursorIndexOfBlockNotification));
        _item.setInitialUpdate(_cursor.getInt(_cursorIndexOfInitialUpdate));
        _item.setKeepAlive(_cursor.getInt(_cursorIndexOfKeepAlive));
        final String _tmp;
        // Text columns are checked for NULL first, so a stored NULL reaches the converter or
        // setter as null instead of a string.
        if (_cursor.isNull(_cursorIndexOfAppPermissions)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppPermissions);
        }
        _item.setAppPermissions(Converters.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAppPermsPolicy)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAppPermsPolicy);
        }
        // appPermsPolicy is read through the converter instance held in __listMapConverter.
        _item.setAppPermsPolicy(__listMapConverter.stringToObject(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkgName(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool after the cursor is closed; both steps run even
      // when mapping throws.
      _statement.release();
    }
  }

  @Override
  public AppPolicy getByPkgName(String pkgName) {
    final String _sql = "SELECT * FROM appPolicy where pkgName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and since NULL = NULL is not true in SQL, the query then finds
    // no row and the method returns null.
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHideIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "hideIcon");
      final int _cursorIndexOfDisableApp = CursorUtil.getColumnIndexOrThrow(_cursor, "disableApp");
      final int _cursorIndexOfBlockNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blockNotification");
      final int _cursorIndexOfInitialUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "initialUpdate");
      final int _cursorIndexOfKeepAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "keepAlive");
      final int _cursorIndexOfAppPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermissions");
      final int _cursorIndexOfAppPermsPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermsPolicy");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final AppPolicy _result;
      // Only the first matching row is mapped; any further rows with the same package name are
      // ignored.
      if (_cursor.moveToFirst()) {
        _result = new AppPolicy();
        _result.setHideIcon(_cursor.getInt(_cursorIndexOfHideIcon));
        _result.setDisableApp(_cursor.getInt(_cursorIndexOfDisableApp));
        _result.setBlockNotification(_cursor.getInt(_cursorIndexOfBlockNotification));
        _result.setInitialUpdate(_cursor.getInt(_cursorIndexOfInitialUpdate));
        _result.setKeepAlive(_cursor.getInt(_cursorIndexOfKeepAlive));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppPermissions)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppPermissions);
        }
        _result.setAppPermissions(Converters.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAppPermsPolicy)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAppPermsPolicy);
        }
        _result.setAppPermsPolicy(__listMapConverter.stringToObject(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPkgName);
        }
        _result.setPkgName(_tmp_2);
      } else {
        // No match gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppPolicy getDisableApp() {
    // Fetches rows whose disableApp flag is exactly 1; there is no ORDER BY, so which row comes
    // first when several match is not defined.
    final String _sql = "SELECT * FROM appPolicy where disableApp=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHideIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "hideIcon");
      final int _cursorIndexOfDisableApp = CursorUtil.getColumnIndexOrThrow(_cursor, "disableApp");
      final int _cursorIndexOfBlockNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blockNotification");
      final int _cursorIndexOfInitialUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "initialUpdate");
      final int _cursorIndexOfKeepAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "keepAlive");
      final int _cursorIndexOfAppPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermissions");
      final int _cursorIndexOfAppPermsPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "appPermsPolicy");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final AppPolicy _result;
      // Only that first row becomes an AppPolicy, and null is returned when no row matches.
      if (_cursor.moveToFirst()) {
        _result = new AppPolicy();
        _result.setHideIcon(_cursor.getInt(_cursorIndexOfHideIcon));
        _result.setDisableApp(_cursor.getInt(_cursorIndexOfDisableApp));
        _result.setBlockNotification(_cursor.getInt(_cursorIndexOfBlockNotification));
        _result.setInitialUpdate(_cursor.getInt(_cursorIndexOfInitialUpdate));
        _result.setKeepAlive(_cursor.getInt(_cursorIndexOfKeepAlive));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppPermissions)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppPermissions);
        }
        _result.setAppPermissions(Converters.fromString(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAppPermsPolicy)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAppPermsPolicy);
        }
        _result.setAppPermsPolicy(__listMapConverter.stringToObject(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfPkgName);
        }
        _result.setPkgName(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports an empty list of converter classes; the converters this class uses are called through
   * static methods and through a field it creates itself, not supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
