/*
 * Persists policy tasks in a SQLite file as three tables: one main row per task, data rows per
 * task, and extension rows per data item. Callers go through getInstance, which builds one shared
 * helper and opens one shared writable handle, both kept in static fields. Every other method
 * works on that handle and does nothing, or returns null or false, while it is missing. Writes
 * cascade downward: inserting a task writes its data rows, and each data row writes its extension
 * rows first. Reads rebuild the same tree, linking child rows by taskId and, for extensions, by
 * the parent data row's name rather than by generated ids.
 */
package com.branezo.system.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.branezo.system.model.PolicyDataExtendModel;
import com.branezo.system.model.PolicyDataModel;
import com.branezo.system.model.PolicyModel;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function: 数据存储，存储任务、任务数据、任务扩展数据信息
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "emm_policy.db";

    /**
     * Shared by all callers and set only once, so the Context passed on the first getInstance call
     * is the one kept.
     */
    private static DataBaseHelper helper = null;
    /**
     * Writable handle opened by getInstance; it stays null if opening failed, which turns the
     * instance methods into no-ops.
     */
    private static SQLiteDatabase sqlDB = null;

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    //任务信息
    private static final String POLICY_MAIN_TABLE_NAME = "emm_policy_main";
    private static final String POLICY_MAIN_COLUMN_ID = "mainId";

    //任务数据
    private static final String POLICY_DATA_TABLE_NAME = "emm_policy_data";
    private static final String POLICY_DATA_COLUMN_ID = "dataId";

    //任务数据扩展信息
    private static final String POLICY_EXTEND_DATA_TABLE_NAME = "emm_policy_extend_data";
    private static final String POLICY_EXTEND_DATA_COLUMN_ID = "extendId";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A failure to open is logged and swallowed, leaving sqlDB null; the null check repeats on
     * each call, so a later call tries to open it again.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DataBaseHelper(context);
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
        // All three tables are created in one transaction, so if one statement throws, none of the
        // creates take effect.
        db.beginTransaction();
        try {
            createPolicyMainTables(db);
            createPolicyDataTables(db);
            createPolicyExtendDataTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statements use IF NOT EXISTS, so on a version bump existing tables and rows
        // are kept unchanged and only missing tables are added.
        onCreate(db);
    }

    /**
     * 创建任务信息表
     * @param db
     * @throws SQLException
     */
    private void createPolicyMainTables(SQLiteDatabase db) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE).append(POLICY_MAIN_TABLE_NAME).append(" (");
        sb.append(POLICY_MAIN_COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Both taskId and intfType are UNIQUE, so the insert rejects a second task with the same
        // taskId or the same intfType; status starts at 0 and is changed only through
        // updatePolicyMainStatus.
        sb.append("taskId INTEGER UNIQUE,");
        sb.append("intfType INTEGER UNIQUE,");
        sb.append("status INTEGER ");
        sb.append(" DEFAULT 0 ");
        sb.append(" )");
        db.execSQL(sb.toString());
    }

    /**
     * 插入任务数据
     * @param mModel
     */
    public void insertPolicyMain(PolicyModel mModel) {
        // Holding the class lock keeps the main row and all its data and extension rows from
        // interleaving with the other locked writers, deletePolicyMain and dropAllTable.
        synchronized (DataBaseHelper.class) {
            if (mModel == null || sqlDB == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("taskId", mModel.getTaskId());
            values.put("intfType", mModel.getIntfType());
            // The returned row id is not checked, so the data rows below are written whether or
            // not this main row was accepted.
            sqlDB.insert(POLICY_MAIN_TABLE_NAME, null, values);
            // getData is read without a null check, so the model must carry a data list, even an
            // empty one.
            int size = mModel.getData().size();
            LogUtils.d("size = " + size);
            for (int i = 0; i < size; i++) {
                insertPolicyData(mModel.getTaskId(), mModel.getData().get(i));
            }
        }
    }

    /**
     * 获取所有任务信息
     * @return
     */
    public List<PolicyModel> getPolicyMain() {
        if (sqlDB == null) {
            return null;
        }
        List<PolicyModel> list = new ArrayList<PolicyModel>();
        Cursor cursor = null;
        try {
            cursor = sqlDB.query(POLICY_MAIN_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PolicyModel mModel = new PolicyModel();
                        // taskId has INTEGER affinity, so a numeric id such as "42" is stored as
                        // the integer 42 and read back here as the text "42", which then matches
                        // again when passed as a query argument.
                        mModel.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
                        mModel.setIntfType(cursor.getString(cursor.getColumnIndex("intfType")));
                        mModel.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        // Each main row triggers a separate data query, which may in turn query
                        // extension rows, so the whole tree is loaded eagerly.
                        mModel.setData(getPolicyData(cursor.getString(cursor.getColumnIndex("taskId"))));
                        list.add(mModel);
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
     * 更新任务信息状态
     * @param taskId
     */
    public void updatePolicyMainStatus(String taskId, int status) {
        synchronized (DataBaseHelper.class) {
            if (TextUtils.isEmpty(taskId) || sqlDB == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("status", status);
            // Only the status column changes; if no row has this taskId, nothing is updated and no
            // error is reported.
            sqlDB.update(POLICY_MAIN_TABLE_NAME, values, "taskId =?", new String[]{taskId});
        }
    }

    /**
     * 根据taskId删除任务信息
     * @param taskId
     */
    public void deletePolicyMain(String taskId) {
        synchronized (DataBaseHelper.class) {
            if (TextUtils.isEmpty(taskId) || sqlDB == null) {
                return;
            }
            // The child tables are cleared by the same taskId after the main row, all under the
            // class lock.
            sqlDB.delete(POLICY_MAIN_TABLE_NAME, "taskId =? ", new String[]{taskId});
            deletePolicyData(taskId);
            deletePolicyExtendData(taskId);
        }
    }


    /**
     * 创建任务数据表
     * @param db
     * @throws SQLException
     */
    private void createPolicyDataTables(SQLiteDatabase db) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE).append(POLICY_DATA_TABLE_NAME).append(" (");
        sb.append(POLICY_DATA_COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("name TEXT,");
        // Not unique: one task owns many data rows, told apart by name.
        sb.append("taskId INTEGER ,");
        sb.append("value TEXT,");
        // Holds the text "0" or "1" that tells getPolicyData whether to look up extension rows;
        // result starts at 0, meaning not yet done.
        sb.append("hasExtend TEXT,");
        sb.append("result INTEGER ");
        sb.append(" DEFAULT 0");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * 插入一条任务数据信息及其扩展信息
     */
    private void insertPolicyData(String taskId, PolicyDataModel model) {
        if (TextUtils.isEmpty(taskId) || model == null || sqlDB == null) {
            return;
        }
        LogUtils.d(" [insertPolicyData]");
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("value", model.getValue());
        values.put("taskId", taskId);
        values.put("hasExtend", "0");
        // A non-null extension list sets hasExtend to "1" even when the list is empty; a null list
        // leaves it at "0".
        if (model.getExtend() != null){
            int size = model.getExtend().size();
            LogUtils.d(" size = " + size);
            for (int i = 0; i < size; i++) {
                insertPolicyExtendData(taskId, model.getName(), model.getExtend().get(i));
            }
            values.put("hasExtend", "1");
        }
        LogUtils.d(" [insertPolicyData]");
        sqlDB.insert(POLICY_DATA_TABLE_NAME, null, values);
    }

    /**
     * 根据taskId获取任务数据信息
     * @param taskId
     * @return
     */
    public List<PolicyDataModel> getPolicyData(String taskId) {
        if (sqlDB == null) {
            return null;
        }
        List<PolicyDataModel> list = new ArrayList<PolicyDataModel>();
        Cursor cursor = null;
        try {
            // With no matching rows the result is an empty list, not null.
            cursor = sqlDB.query(POLICY_DATA_TABLE_NAME, null, "taskId =? ", new String[]{taskId}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PolicyDataModel mModel = new PolicyDataModel();
                        mModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                        mModel.setValue(cursor.getString(cursor.getColumnIndex("value")));
                        mModel.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                        // Extension rows are looked up only when the flag is "1", so a row stored
                        // with "0" never carries extensions on read, even if matching extension
                        // rows exist.
                        if ("1".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("hasExtend")))){
                            mModel.setExtend(getPolicyExtendData(taskId, cursor.getString(cursor.getColumnIndex("name"))));
                        }
                        list.add(mModel);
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
     * 更新任务数据执行结果
     * @param taskId
     * @param name
     */
    public void updatePolicyDataResult(String taskId, String name) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(name) || sqlDB == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The pair taskId and name picks the row, so two items with the same name in one task are
        // both marked done.
        values.put("result", 1);
        sqlDB.update(POLICY_DATA_TABLE_NAME, values, "taskId =? and name =?", new String[] {taskId, name});
    }

    /**
     * 根据taskId删除任务数据及其扩展数据
     * @param taskId
     */
    private void deletePolicyData(String taskId) {
        if (TextUtils.isEmpty(taskId) || sqlDB == null) {
            return;
        }
        // Removes the extension rows too, so callers need not clear them separately.
        sqlDB.delete(POLICY_DATA_TABLE_NAME, "taskId =? ", new String[]{taskId});
        sqlDB.delete(POLICY_EXTEND_DATA_TABLE_NAME, "taskId =? ", new String[]{taskId});
    }

    /**
     * 根据taskId查询任务数据是否存在执行失败
     * @return true：存在执行失败，false：不存在
     */
    public boolean hasPolicyDataFailed(String taskId){
        if (sqlDB == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The "0" argument is text, but against the INTEGER-affinity result column it compares
            // equal to the stored number 0.
            cursor = sqlDB.query(POLICY_DATA_TABLE_NAME, null, "taskId =? and result =?", new String[]{taskId, "0"}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 清除数据库数据包括所有表结构
     */
    public boolean dropAllTable(){
        // Drops and recreates all three tables under the class lock, leaving an empty schema;
        // returns false only when no handle is open.
        synchronized (DataBaseHelper.class) {
            if (sqlDB == null) {
                return false;
            }
            StringBuilder dateBaseSqlBuilder = new StringBuilder();
            //构造sql语句，清除数据
            dateBaseSqlBuilder.append(DROP_TABLE).append(POLICY_MAIN_TABLE_NAME);
            dateBaseSqlBuilder.append(";");
            sqlDB.execSQL(dateBaseSqlBuilder.toString());
            dateBaseSqlBuilder.setLength(0);
            dateBaseSqlBuilder.append(DROP_TABLE).append(POLICY_DATA_TABLE_NAME);
            dateBaseSqlBuilder.append(";");
            sqlDB.execSQL(dateBaseSqlBuilder.toString());
            dateBaseSqlBuilder.setLength(0);
            dateBaseSqlBuilder.append(DROP_TABLE).append(POLICY_EXTEND_DATA_TABLE_NAME);
            dateBaseSqlBuilder.append(";");
            sqlDB.execSQL(dateBaseSqlBuilder.toString());
            dateBaseSqlBuilder.setLength(0);
            //重新创建表
            onCreate(sqlDB);
            return true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (sqlDB.isOpen()) {
            sqlDB.close();
        }
        super.finalize();
    }

    /**
     * 设备占屏数据更新
     * @param taskId
     * @param name
     * @param result
     */
    public void updateOccupyResult(String taskId, String name, String result) {
        // Unlike updatePolicyDataResult, the caller chooses the result value here. It is stored
        // through the INTEGER-affinity column, so numeric text such as "1" becomes the number 1,
        // and any stored value other than 0 makes hasPolicyDataFailed stop counting that row.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(name) || sqlDB == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("result", result);
        sqlDB.update(POLICY_DATA_TABLE_NAME, values, "taskId =? and name =?", new String[] {taskId, name});
    }


    /**
     * 创建任务数据扩展信息表
     * @param db
     * @throws SQLException
     */
    private void createPolicyExtendDataTables(SQLiteDatabase db) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE).append(POLICY_EXTEND_DATA_TABLE_NAME).append(" (");
        sb.append(POLICY_EXTEND_DATA_COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("name TEXT,");
        sb.append("policyName TEXT,");
        // taskId links an extension row to its task and policyName to the parent data row's name;
        // there is no foreign key, so these two values alone tie them together.
        sb.append("taskId INTEGER ,");
        sb.append("pkgName TEXT,");
        sb.append("versionCode TEXT,");
        sb.append("url TEXT,");
        sb.append("md5 TEXT,");
        sb.append("hideIcon TEXT,");
        sb.append("installApp TEXT,");
        sb.append("upApp TEXT,");
        sb.append("disableApp TEXT,");
        sb.append("webList TEXT,");
        sb.append("appList TEXT,");
        sb.append("title TEXT,");
        sb.append("content TEXT,");
        sb.append("uninstallApp INTEGER ");
        sb.append(" DEFAULT 0");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * 插入一条任务数据扩展信息
     */
    private void insertPolicyExtendData(String taskId, String policyName, PolicyDataExtendModel model) {
        if (TextUtils.isEmpty(taskId) || model == null || sqlDB == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Every extension row of one data item gets the same taskId and policyName, so
        // getPolicyExtendData returns them together.
        values.put("name", model.getname());
        values.put("policyName", policyName);
        values.put("taskId", taskId);
        values.put("pkgName", model.getPkgName());
        values.put("versionCode", model.getVersionCode());
        values.put("url", model.getUrl());
        values.put("md5", model.getMd5());
        values.put("hideIcon", model.getHideIcon());
        values.put("installApp", model.getInstallApp());
        values.put("upApp", model.getUpApp());
        values.put("disableApp", model.getDisableApp());
        values.put("uninstallApp", model.getUninstallApp());
        values.put("title", model.getTitle());
        values.put("content", model.getContent());
        LogUtils.d(" [insertPolicyExtendData]");
        sqlDB.insert(POLICY_EXTEND_DATA_TABLE_NAME, null, values);
    }

    /**
     * 根据taskId获取任务数据扩展信息
     * @param taskId
     * @return
     */
    public List<PolicyDataExtendModel> getPolicyExtendData(String taskId, String policyName) {
        if (sqlDB == null) {
            return null;
        }
        List<PolicyDataExtendModel> list = new ArrayList<PolicyDataExtendModel>();
        // Unlike the other readers, this query has no try block, so an exception here reaches
        // getPolicyData, which catches it and stops reading.
        Cursor cursor = sqlDB.query(POLICY_EXTEND_DATA_TABLE_NAME, null, "policyName =? and taskId =?", new String[]{policyName, taskId}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PolicyDataExtendModel mModel = new PolicyDataExtendModel();
                    mModel.setname(cursor.getString(cursor.getColumnIndex("name")));
                    mModel.setPkgName(cursor.getString(cursor.getColumnIndex("pkgName")));
                    mModel.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode")));
                    mModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    mModel.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                    mModel.setHideIcon(cursor.getString(cursor.getColumnIndex("hideIcon")));
                    mModel.setInstallApp(cursor.getString(cursor.getColumnIndex("installApp")));
                    mModel.setUpApp(cursor.getString(cursor.getColumnIndex("upApp")));
                    mModel.setDisableApp(cursor.getString(cursor.getColumnIndex("disableApp")));
                    // uninstallApp is stored in an INTEGER column but read back as text, so a
                    // stored 1 arrives as "1".
                    mModel.setUninstallApp(cursor.getString(cursor.getColumnIndex("uninstallApp")));
                    mModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    mModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    list.add(mModel);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据taskId删除任务数据扩展信息
     * @param taskId
     */
    private void deletePolicyExtendData(String taskId) {
        if (TextUtils.isEmpty(taskId) || sqlDB == null) {
            return;
        }
        // Removes extension rows across every data item of the task.
        sqlDB.delete(POLICY_EXTEND_DATA_TABLE_NAME, "taskId =? ", new String[]{taskId});
    }
}
