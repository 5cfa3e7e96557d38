/*
 * Stores URL whitelist entries in a separate SQLite file, in one table of name and URL pairs. As
 * in the policy helper, getInstance shares one helper and one writable handle through static
 * fields. The instance methods do nothing, or return null or false, while that handle is missing,
 * except query, which opens its own handle through the helper.
 */
package com.branezo.system.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branezo.system.model.PolicyDataExtendModel;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function: URL白名单数据存储
 */
public class UrlWhiteListDataBaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "emm_url_whitelist.db";
    private static UrlWhiteListDataBaseHelper helper = null;
    /**
     * Shared writable handle; it stays null when getWritableDatabase failed, and later getInstance
     * calls try again.
     */
    private static SQLiteDatabase sqlDB = null;

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    //URL白名单表
    private static final String WHITELIST_URL_MAIN_TABLE_NAME = "emm_whitelist_url_main";
    private static final String POLICY_MAIN_COLUMN_ID = "mainId";

    public UrlWhiteListDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static UrlWhiteListDataBaseHelper getInstance(Context context) {
        if (helper == null) {
            helper = new UrlWhiteListDataBaseHelper(context);
        }
        try {
            if (sqlDB == null) {
                sqlDB = helper.getWritableDatabase();
            }
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            createUrlWhiteListMainTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS means a version bump keeps the existing table and its rows.
        onCreate(db);
    }

    /**
     * 创建URL白名单表
     * @param db
     * @throws SQLException
     */
    private void createUrlWhiteListMainTables(SQLiteDatabase db) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE).append(WHITELIST_URL_MAIN_TABLE_NAME).append(" (");
        sb.append(POLICY_MAIN_COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("name TEXT,");
        // There is no UNIQUE constraint, so the same URL can be stored more than once.
        sb.append("urlName TEXT ");
        sb.append(" )");
        db.execSQL(sb.toString());
    }

    /**
     * 插入白名单URL
     * @param mModel
     */
    public void insertUrlWhiteListMain(PolicyDataExtendModel mModel) {
        // Only the URL and the name are taken from the model; its other fields are not stored.
        if (mModel == null || sqlDB == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("urlName", mModel.getUrl());
        values.put("name", mModel.getname());
        sqlDB.insert(WHITELIST_URL_MAIN_TABLE_NAME, null, values);
    }

    /**
     * 获取所有白名单URL
     * @return
     */
    public List<String> getUrlWhiteListMain() {
        // Returns only the urlName column, in table order. The list is empty when there are no
        // rows, and holds the rows read so far if the query throws.
        if (sqlDB == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = sqlDB.query(WHITELIST_URL_MAIN_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(cursor.getColumnIndex("urlName")));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns an open cursor over every column of every row; the caller owns it and must close it.
     */
    public Cursor query() {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + WHITELIST_URL_MAIN_TABLE_NAME;
        return db.rawQuery(sql, null);
    }

    /**
     * 删除全部白名单URL
     */
    public void deleteUrlWhiteListMain() {
        // Deletes every row but keeps the table; AUTOINCREMENT ids keep rising afterwards rather
        // than starting over.
        if (sqlDB == null) {
            return;
        }
        sqlDB.delete(WHITELIST_URL_MAIN_TABLE_NAME, null, null);
    }

    /**
     * 清除数据库所有数据包括表结构
     */
    public boolean dropAllTable() throws SQLException{
        // Drops and recreates the table, leaving it empty; an SQLException from the drop reaches
        // the caller, as the throws clause declares.
        if (sqlDB == null) {
            return false;
        }
        StringBuilder dateBaseSqlBuilder = new StringBuilder();
        //构造sql语句，清除数据
        dateBaseSqlBuilder.append(DROP_TABLE).append(WHITELIST_URL_MAIN_TABLE_NAME);
        dateBaseSqlBuilder.append(";");
        sqlDB.execSQL(dateBaseSqlBuilder.toString());
        //重新创建表
        onCreate(sqlDB);
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (sqlDB.isOpen()) {
            sqlDB.close();
        }
        super.finalize();
    }
}
