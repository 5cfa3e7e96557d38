/*
 * Persists KioskApp entries, each a package name, version code, url and md5, in the kioskApp
 * table. insert writes a list with INSERT OR REPLACE and deleteAll clears the table, each in its
 * own transaction. The reads return every row, the first row, or the row for one package name.
 * Every read acquires a pooled query, resolves column indexes by name, copies each row into a new
 * KioskApp with NULL text mapped to null, and closes cursor and query in finally.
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

import com.branezo.toolkit.bean.KioskApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the kioskApp table; pkgName is the key.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KioskAppDao_Impl implements KioskAppDao {
  private final RoomDatabase __db;

  // Compiled INSERT OR REPLACE, reused for each element of a list; a conflicting row replaces the
  // stored one.
  private final EntityInsertionAdapter<KioskApp> __insertionAdapterOfKioskApp;

  // Reusable DELETE FROM kioskApp statement, handed out by acquire and returned by release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KioskAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKioskApp = new EntityInsertionAdapter<KioskApp>(__db) {
      @Override
      public String createQuery() {
        // Bind positions 1 to 4 below follow this column order.
        return "INSERT OR REPLACE INTO `kioskApp` (`pkgName`,`versionCode`,`url`,`md5`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskApp value) {
        // The string fields bind NULL when absent; versionCode is a primitive int and is always
        // bound.
        if (value.getPkgName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkgName());
        }
        stmt.bindLong(2, value.getVersionCode());
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMd5());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kioskApp";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<KioskApp> apps) {
    __db.assertNotSuspendingTransaction();
    // EasyDbHepler.replaceKioskApps calls deleteAll and then insert inside runInTransaction; these
    // inner transactions nest in that outer one, so the whole replacement commits or rolls back as
    // a unit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKioskApp.insert(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the statement can be reused even
    // after a failed delete.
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
  public List<KioskApp> getAll() {
    final String _sql = "SELECT * FROM kioskApp";
    // No arguments, so the query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      // Sized from the row count; an empty table gives an empty list.
      final List<KioskApp> _result = new ArrayList<KioskApp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KioskApp _item;
        _item = new KioskApp();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkgName(_tmp);
        // versionCode is read straight into the int field, while the text columns go through
        // isNull checks first.
        _item.setVersionCode(_cursor.getInt(_cursorIndexOfVersionCode));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMd5);
        }
        _item.setMd5(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public KioskApp getSingleKiosk() {
    // No ORDER BY, so the row returned is whichever one SQLite yields first; null when the table
    // is empty.
    final String _sql = "SELECT * FROM kioskApp LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final KioskApp _result;
      // When moveToFirst returns false there is no row, and the result is null.
      if (_cursor.moveToFirst()) {
        _result = new KioskApp();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPkgName);
        }
        _result.setPkgName(_tmp);
        _result.setVersionCode(_cursor.getInt(_cursorIndexOfVersionCode));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMd5);
        }
        _result.setMd5(_tmp_2);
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
  public KioskApp getSingleKiosk(String pkgName) {
    // Exact match on pkgName; a null name binds NULL, which matches no row, so the result is null.
    final String _sql = "SELECT * FROM kioskApp WHERE pkgName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkgName");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final KioskApp _result;
      if (_cursor.moveToFirst()) {
        _result = new KioskApp();
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPkgName);
        }
        _result.setPkgName(_tmp);
        _result.setVersionCode(_cursor.getInt(_cursorIndexOfVersionCode));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMd5);
        }
        _result.setMd5(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converter classes; every column maps to a plain SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
