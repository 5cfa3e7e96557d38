/*
 * Defines the concrete Room database over eleven SQLite tables: it creates them, drops them,
 * checks their shape and gives out one DAO object per table group. Room calls createOpenHelper,
 * and the RoomOpenHelper delegate built there creates the tables on a new file, checks them
 * against the expected layout after a migration, and in onOpen stores the open database and starts
 * change tracking. The same eleven table names appear in createAllTables, dropAllTables,
 * onValidateSchema, the invalidation tracker, clearAllTables and the converter map, so adding or
 * renaming a table means editing every one of these places. Each DAO getter builds its
 * implementation once, under the database object's lock, and then returns that shared instance.
 */
package com.branezo.toolkit.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unchecked and deprecation warnings are silenced for the whole class, so warnings from new
 * code added here will not show either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TabcontrolDb_Impl extends TabcontrolDb {
  // Each DAO field stays null until its getter first runs and then holds the single shared
  // instance. The field is volatile so the unlocked read at the top of the getter sees a fully
  // built object that another thread published under the lock.
  private volatile TaskDao _taskDao;

  private volatile LocationDao _locationDao;

  private volatile KioskAppDao _kioskAppDao;

  private volatile LockRecordDao _lockRecordDao;

  // This field is filled by getAlertDao, whose name does not follow the field name.
  private volatile AlertDataDao _alertDataDao;

  private volatile AppPolicyDao _appPolicyDao;

  private volatile FlowAlertDao _flowAlertDao;

  private volatile DeviceTimeFenceDao _deviceTimeFenceDao;

  private volatile AppTimeFenceDao _appTimeFenceDao;

  // This field is filled by getTransferDao.
  private volatile TransferDataDao _transferDataDao;

  // This field is filled by getUploadFileDao.
  private volatile UploadFileDataDao _uploadFileDataDao;

  // Room calls this once while the database object is built. The returned helper opens the file
  // lazily, and the callback wired in here then decides whether to create, migrate or just open
  // the schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 15 passed to the delegate is the schema version, which RoomOpenHelper compares with the
    // version stored in the file to choose between creating and migrating. The first string after
    // the delegate must equal the value that createAllTables writes into room_master_table. If
    // they differ, opening the file reports a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      // This runs on a file with no schema, and also after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so a table that is already present is left
      // as it is rather than causing an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // TaskData is keyed by the non-null text column name, so a second row with the same name
        // conflicts with the first instead of being added alongside it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskData` (`status` TEXT, `name` TEXT NOT NULL, `value` INTEGER, `version` TEXT, `extend` TEXT, `policyId` TEXT, `result` TEXT, PRIMARY KEY(`name`))");
        // The status column is the only column in the schema with a DEFAULT. It is NOT NULL
        // DEFAULT 0, and the validation below expects exactly the default "0". Changing either
        // side alone makes the validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationFence` (`alertId` INTEGER NOT NULL, `locationMonitor` TEXT, `latitude` REAL, `longitude` REAL, `radius` INTEGER, `action` TEXT, `notification` TEXT, `value` INTEGER, `status` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`alertId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kioskApp` (`pkgName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `url` TEXT, `md5` TEXT, PRIMARY KEY(`pkgName`))");
        // lockRecord has its own AUTOINCREMENT id, so many rows may share one alertId. SQLite's
        // AUTOINCREMENT also keeps deleted ids from being handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lockRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alertId` INTEGER NOT NULL, `alertType` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `lockTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alertData` (`alertId` INTEGER NOT NULL, `alertType` INTEGER, `size` TEXT, `action` TEXT, `notification` TEXT, `value` INTEGER, PRIMARY KEY(`alertId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appPolicy` (`hideIcon` INTEGER NOT NULL, `disableApp` INTEGER NOT NULL, `blockNotification` INTEGER NOT NULL, `initialUpdate` INTEGER NOT NULL, `keepAlive` INTEGER NOT NULL, `appPermissions` TEXT, `appPermsPolicy` TEXT, `pkgName` TEXT NOT NULL, PRIMARY KEY(`pkgName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `flowAlert` (`alertId` INTEGER NOT NULL, `category` TEXT, `cycle` TEXT, `type` TEXT, `size` TEXT, `action` TEXT, `notification` TEXT, PRIMARY KEY(`alertId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceTimeFence` (`alertId` INTEGER NOT NULL, `action` TEXT, `notification` TEXT, `value` INTEGER, `timeFence` TEXT, PRIMARY KEY(`alertId`))");
        // appTimeFence, transferData and uploadFileData are keyed by an AUTOINCREMENT _Id. Their
        // other columns, pkgName and taskId included, are neither unique nor required, so one
        // package or task can own several rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appTimeFence` (`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pkgName` TEXT, `name` TEXT, `timeVal` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transferData` (`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `folder` TEXT, `fileName` TEXT, `fileSize` TEXT, `transferCompletedTime` TEXT, `transferStatus` INTEGER NOT NULL, `transferProgress` INTEGER NOT NULL, `transferSize` TEXT, `transferSpeed` TEXT, `fileUrl` TEXT, `fileMd5` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `uploadFileData` (`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder` TEXT, `fileName` TEXT, `fileSize` TEXT, `fileMd5` TEXT, `transferCompletedTime` TEXT, `transferStatus` INTEGER NOT NULL, `transferProgress` INTEGER NOT NULL, `transferSize` TEXT, `transferSpeed` TEXT)");
        // room_master_table holds Room's identity row. dropAllTables does not drop it, so it
        // survives a destructive migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 overwrites the row when tables are created again,
        // so the table never ends up with a second identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c0f20effecf78d12198da415643ba69')");
      }

      // Room uses this for a destructive migration. It removes the eleven data tables, after which
      // createAllTables builds them again empty, so all stored rows are lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The tables have no foreign keys between them, so the order of these drops does not
        // matter.
        _db.execSQL("DROP TABLE IF EXISTS `TaskData`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationFence`");
        _db.execSQL("DROP TABLE IF EXISTS `kioskApp`");
        _db.execSQL("DROP TABLE IF EXISTS `lockRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `alertData`");
        _db.execSQL("DROP TABLE IF EXISTS `appPolicy`");
        _db.execSQL("DROP TABLE IF EXISTS `flowAlert`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceTimeFence`");
        _db.execSQL("DROP TABLE IF EXISTS `appTimeFence`");
        _db.execSQL("DROP TABLE IF EXISTS `transferData`");
        _db.execSQL("DROP TABLE IF EXISTS `uploadFileData`");
        // mCallbacks is null when no callbacks were registered, so it is checked before looping.
        // The tables are already gone when onDestructiveMigration runs, which lets a callback see
        // the emptied database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // This runs after the tables exist, so registered callbacks can seed rows into a new file.
      // The loop walks the list by index in registration order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // This runs on every open, after creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is initialised, because the tracker and the
        // DAOs go through mDatabase and would otherwise see null.
        mDatabase = _db;
        // This prepares Room's change tracking on this connection for the table names listed in
        // createInvalidationTracker, before any callback can run queries.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // This runs before migration steps touch the tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS content-sync triggers are removed here so that a migration can alter tables
        // freely. None of the tables created above are FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // This checks each table in a fixed order and returns at the first mismatch, so one failed
      // result names a single table and later tables are not checked. A false result makes
      // RoomOpenHelper raise an error carrying the message built here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected column map for each table is keyed by column name, and its initial capacity
        // equals that table's column count, here 7.
        final HashMap<String, TableInfo.Column> _columnsTaskData = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, declared type, whether the column is NOT NULL, its position in
        // the primary key (0 means not part of the key), its default and where the description
        // came from. For status that is nullable TEXT, not a key column, with no default.
        _columnsTaskData.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // name is the whole primary key, so its key position is 1 and it is NOT NULL, which
        // matches `name` TEXT NOT NULL and PRIMARY KEY(`name`) in the CREATE statement.
        _columnsTaskData.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskData.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskData.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskData.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskData.put("policyId", new TableInfo.Column("policyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskData.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set and an empty index set are expected. An index or foreign key
        // added to the real table without a matching entry here makes the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskData = new TableInfo("TaskData", _columnsTaskData, _foreignKeysTaskData, _indicesTaskData);
        // This reads the table's present columns, keys and indices from the open database. If the
        // table is missing, the result has no columns and the comparison fails.
        final TableInfo _existingTaskData = TableInfo.read(_db, "TaskData");
        // TableInfo equality compares the table name, columns, foreign keys and indices. A column
        // whose type, nullability, key position or default differs is enough to fail.
        if (!_infoTaskData.equals(_existingTaskData)) {
          // The message names the table and the class it maps to, then prints the expected layout
          // and the layout found, for diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "TaskData(com.branezo.toolkit.bean.TaskData).\n"
                  + " Expected:\n" + _infoTaskData + "\n"
                  + " Found:\n" + _existingTaskData);
        }
        final HashMap<String, TableInfo.Column> _columnsLocationFence = new HashMap<String, TableInfo.Column>(9);
        _columnsLocationFence.put("alertId", new TableInfo.Column("alertId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("locationMonitor", new TableInfo.Column("locationMonitor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("radius", new TableInfo.Column("radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("notification", new TableInfo.Column("notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationFence.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the only column expected to carry a default, the text "0", matching DEFAULT 0 in
        // the CREATE statement.
        _columnsLocationFence.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationFence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationFence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationFence = new TableInfo("LocationFence", _columnsLocationFence, _foreignKeysLocationFence, _indicesLocationFence);
        final TableInfo _existingLocationFence = TableInfo.read(_db, "LocationFence");
        if (!_infoLocationFence.equals(_existingLocationFence)) {
          return new RoomOpenHelper.ValidationResult(false, "LocationFence(com.branezo.toolkit.bean.LocationFence).\n"
                  + " Expected:\n" + _infoLocationFence + "\n"
                  + " Found:\n" + _existingLocationFence);
        }
        final HashMap<String, TableInfo.Column> _columnsKioskApp = new HashMap<String, TableInfo.Column>(4);
        _columnsKioskApp.put("pkgName", new TableInfo.Column("pkgName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskApp.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskApp.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskApp.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKioskApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKioskApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKioskApp = new TableInfo("kioskApp", _columnsKioskApp, _foreignKeysKioskApp, _indicesKioskApp);
        final TableInfo _existingKioskApp = TableInfo.read(_db, "kioskApp");
        if (!_infoKioskApp.equals(_existingKioskApp)) {
          return new RoomOpenHelper.ValidationResult(false, "kioskApp(com.branezo.toolkit.bean.KioskApp).\n"
                  + " Expected:\n" + _infoKioskApp + "\n"
                  + " Found:\n" + _existingKioskApp);
        }
        final HashMap<String, TableInfo.Column> _columnsLockRecord = new HashMap<String, TableInfo.Column>(5);
        // id is expected as a NOT NULL INTEGER at key position 1, matching the AUTOINCREMENT
        // primary key declared for lockRecord.
        _columnsLockRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRecord.put("alertId", new TableInfo.Column("alertId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRecord.put("alertType", new TableInfo.Column("alertType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRecord.put("lock", new TableInfo.Column("lock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRecord.put("lockTime", new TableInfo.Column("lockTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockRecord = new TableInfo("lockRecord", _columnsLockRecord, _foreignKeysLockRecord, _indicesLockRecord);
        final TableInfo _existingLockRecord = TableInfo.read(_db, "lockRecord");
        if (!_infoLockRecord.equals(_existingLockRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "lockRecord(com.branezo.toolkit.bean.LockRecord).\n"
                  + " Expected:\n" + _infoLockRecord + "\n"
                  + " Found:\n" + _existingLockRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsAlertData = new HashMap<String, TableInfo.Column>(6);
        _columnsAlertData.put("alertId", new TableInfo.Column("alertId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlertData.put("alertType", new TableInfo.Column("alertType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlertData.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlertData.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlertData.put("notification", new TableInfo.Column("notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlertData.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlertData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlertData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlertData = new TableInfo("alertData", _columnsAlertData, _foreignKeysAlertData, _indicesAlertData);
        final TableInfo _existingAlertData = TableInfo.read(_db, "alertData");
        if (!_infoAlertData.equals(_existingAlertData)) {
          return new RoomOpenHelper.ValidationResult(false, "alertData(com.branezo.toolkit.bean.AlertData).\n"
                  + " Expected:\n" + _infoAlertData + "\n"
                  + " Found:\n" + _existingAlertData);
        }
        final HashMap<String, TableInfo.Column> _columnsAppPolicy = new HashMap<String, TableInfo.Column>(8);
        _columnsAppPolicy.put("hideIcon", new TableInfo.Column("hideIcon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("disableApp", new TableInfo.Column("disableApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("blockNotification", new TableInfo.Column("blockNotification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("initialUpdate", new TableInfo.Column("initialUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("keepAlive", new TableInfo.Column("keepAlive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("appPermissions", new TableInfo.Column("appPermissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppPolicy.put("appPermsPolicy", new TableInfo.Column("appPermsPolicy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // pkgName is registered last but is still the table's single primary key. The map is keyed
        // by name, so the order in which columns are put into it does not affect the comparison.
        _columnsAppPolicy.put("pkgName", new TableInfo.Column("pkgName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppPolicy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppPolicy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppPolicy = new TableInfo("appPolicy", _columnsAppPolicy, _foreignKeysAppPolicy, _indicesAppPolicy);
        final TableInfo _existingAppPolicy = TableInfo.read(_db, "appPolicy");
        if (!_infoAppPolicy.equals(_existingAppPolicy)) {
          return new RoomOpenHelper.ValidationResult(false, "appPolicy(com.branezo.toolkit.bean.AppPolicy).\n"
                  + " Expected:\n" + _infoAppPolicy + "\n"
                  + " Found:\n" + _existingAppPolicy);
        }
        final HashMap<String, TableInfo.Column> _columnsFlowAlert = new HashMap<String, TableInfo.Column>(7);
        _columnsFlowAlert.put("alertId", new TableInfo.Column("alertId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("cycle", new TableInfo.Column("cycle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowAlert.put("notification", new TableInfo.Column("notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlowAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlowAlert = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlowAlert = new TableInfo("flowAlert", _columnsFlowAlert, _foreignKeysFlowAlert, _indicesFlowAlert);
        final TableInfo _existingFlowAlert = TableInfo.read(_db, "flowAlert");
        if (!_infoFlowAlert.equals(_existingFlowAlert)) {
          return new RoomOpenHelper.ValidationResult(false, "flowAlert(com.branezo.toolkit.bean.FlowAlert).\n"
                  + " Expected:\n" + _infoFlowAlert + "\n"
                  + " Found:\n" + _existingFlowAlert);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceTimeFence = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceTimeFence.put("alertId", new TableInfo.Column("alertId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTimeFence.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTimeFence.put("notification", new TableInfo.Column("notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTimeFence.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTimeFence.put("timeFence", new TableInfo.Column("timeFence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceTimeFence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceTimeFence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceTimeFence = new TableInfo("DeviceTimeFence", _columnsDeviceTimeFence, _foreignKeysDeviceTimeFence, _indicesDeviceTimeFence);
        final TableInfo _existingDeviceTimeFence = TableInfo.read(_db, "DeviceTimeFence");
        if (!_infoDeviceTimeFence.equals(_existingDeviceTimeFence)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceTimeFence(com.branezo.toolkit.bean.DeviceTimeFence).\n"
                  + " Expected:\n" + _infoDeviceTimeFence + "\n"
                  + " Found:\n" + _existingDeviceTimeFence);
        }
        final HashMap<String, TableInfo.Column> _columnsAppTimeFence = new HashMap<String, TableInfo.Column>(4);
        // The _Id key is checked like any other key column. AUTOINCREMENT itself is not part of
        // what is compared here.
        _columnsAppTimeFence.put("_Id", new TableInfo.Column("_Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTimeFence.put("pkgName", new TableInfo.Column("pkgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTimeFence.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTimeFence.put("timeVal", new TableInfo.Column("timeVal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppTimeFence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppTimeFence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppTimeFence = new TableInfo("appTimeFence", _columnsAppTimeFence, _foreignKeysAppTimeFence, _indicesAppTimeFence);
        final TableInfo _existingAppTimeFence = TableInfo.read(_db, "appTimeFence");
        if (!_infoAppTimeFence.equals(_existingAppTimeFence)) {
          return new RoomOpenHelper.ValidationResult(false, "appTimeFence(com.branezo.toolkit.bean.AppTimeFence).\n"
                  + " Expected:\n" + _infoAppTimeFence + "\n"
                  + " Found:\n" + _existingAppTimeFence);
        }
        final HashMap<String, TableInfo.Column> _columnsTransferData = new HashMap<String, TableInfo.Column>(12);
        _columnsTransferData.put("_Id", new TableInfo.Column("_Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("fileSize", new TableInfo.Column("fileSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("transferCompletedTime", new TableInfo.Column("transferCompletedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("transferStatus", new TableInfo.Column("transferStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("transferProgress", new TableInfo.Column("transferProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("transferSize", new TableInfo.Column("transferSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("transferSpeed", new TableInfo.Column("transferSpeed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("fileUrl", new TableInfo.Column("fileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferData.put("fileMd5", new TableInfo.Column("fileMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransferData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransferData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransferData = new TableInfo("transferData", _columnsTransferData, _foreignKeysTransferData, _indicesTransferData);
        final TableInfo _existingTransferData = TableInfo.read(_db, "transferData");
        if (!_infoTransferData.equals(_existingTransferData)) {
          return new RoomOpenHelper.ValidationResult(false, "transferData(com.branezo.toolkit.bean.TransferData).\n"
                  + " Expected:\n" + _infoTransferData + "\n"
                  + " Found:\n" + _existingTransferData);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadFileData = new HashMap<String, TableInfo.Column>(10);
        _columnsUploadFileData.put("_Id", new TableInfo.Column("_Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("fileSize", new TableInfo.Column("fileSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("fileMd5", new TableInfo.Column("fileMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("transferCompletedTime", new TableInfo.Column("transferCompletedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("transferStatus", new TableInfo.Column("transferStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("transferProgress", new TableInfo.Column("transferProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("transferSize", new TableInfo.Column("transferSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadFileData.put("transferSpeed", new TableInfo.Column("transferSpeed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadFileData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadFileData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadFileData = new TableInfo("uploadFileData", _columnsUploadFileData, _foreignKeysUploadFileData, _indicesUploadFileData);
        final TableInfo _existingUploadFileData = TableInfo.read(_db, "uploadFileData");
        if (!_infoUploadFileData.equals(_existingUploadFileData)) {
          return new RoomOpenHelper.ValidationResult(false, "uploadFileData(com.branezo.toolkit.bean.UploadFileData).\n"
                  + " Expected:\n" + _infoUploadFileData + "\n"
                  + " Found:\n" + _existingUploadFileData);
        }
        // Reaching this line means all eleven tables matched, so the open may continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c0f20effecf78d12198da415643ba69", "8113d5a0fc86c6949600710c30c8e29f");
    // The helper configuration carries only the context, the database name from the Room
    // configuration and the callback built above. The callback is what drives table creation,
    // migration checks and onOpen.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the Room configuration, so the SQLite implementation underneath is
    // chosen by whoever builds the database, not by this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room calls this while constructing the database, before any table is opened.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no shadow tables and no views are tracked. The eleven names that
    // follow are the only tables whose changes observers can be told about, so a new table must be
    // added here too.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "TaskData","LocationFence","kioskApp","lockRecord","alertData","appPolicy","flowAlert","DeviceTimeFence","appTimeFence","transferData","uploadFileData");
  }

  // This removes every row while keeping the tables and the identity row in place.
  @Override
  public void clearAllTables() {
    // This throws when it is called on the main thread, unless the database was built to allow
    // main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database opens the file and runs creation or migration first if that
    // has not happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction begins through the database object rather than through _db, so Room's own
      // transaction handling, change tracking included, takes part.
      super.beginTransaction();
      // All eleven deletes run in one transaction, so an exception midway rolls every table back
      // and no table is left half cleared.
      _db.execSQL("DELETE FROM `TaskData`");
      _db.execSQL("DELETE FROM `LocationFence`");
      _db.execSQL("DELETE FROM `kioskApp`");
      _db.execSQL("DELETE FROM `lockRecord`");
      _db.execSQL("DELETE FROM `alertData`");
      _db.execSQL("DELETE FROM `appPolicy`");
      _db.execSQL("DELETE FROM `flowAlert`");
      _db.execSQL("DELETE FROM `DeviceTimeFence`");
      _db.execSQL("DELETE FROM `appTimeFence`");
      _db.execSQL("DELETE FROM `transferData`");
      _db.execSQL("DELETE FROM `uploadFileData`");
      // Without this mark, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // This always runs. It commits when the transaction was marked successful and rolls back
      // otherwise.
      super.endTransaction();
      // A full write-ahead-log checkpoint moves committed pages into the main file before VACUUM.
      // The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection. In that case the space freed by the deletes is not
      // reclaimed. Because this sits in the finally block, the checkpoint and VACUUM also run
      // after a failed, rolled-back delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The map returned here links each DAO interface to the converter classes its implementation
  // reports needing, and Room uses it to match converters supplied at build time. A DAO left out
  // of the map is not covered by that matching.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each entry pairs the interface class with the list reported by its own implementation class,
    // so the two must stay in step when a DAO is renamed.
    _typeConvertersMap.put(TaskDao.class, TaskDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocationDao.class, LocationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KioskAppDao.class, KioskAppDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LockRecordDao.class, LockRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AlertDataDao.class, AlertDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppPolicyDao.class, AppPolicyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FlowAlertDao.class, FlowAlertDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceTimeFenceDao.class, DeviceTimeFenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppTimeFenceDao.class, AppTimeFenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransferDataDao.class, TransferDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UploadFileDataDao.class, UploadFileDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Every DAO getter below uses the same double-checked locking. Once the field is set, callers
  // never take the lock again.
  @Override
  public TaskDao getTaskDao() {
    // This is the fast path. A non-null value read from the volatile field is fully constructed.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      // The lock is the database object itself, which every DAO getter shares, so first calls to
      // different getters also wait for one another.
      synchronized(this) {
        // The field is checked again under the lock because another thread may have created the
        // DAO between the unlocked check and acquiring the lock. Without this second check two
        // instances could be built.
        if(_taskDao == null) {
          // The implementation receives this database, so it runs its queries through the same
          // open helper and transaction handling.
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public LocationDao getLocationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  @Override
  public KioskAppDao getKioskAppDao() {
    if (_kioskAppDao != null) {
      return _kioskAppDao;
    } else {
      synchronized(this) {
        if(_kioskAppDao == null) {
          _kioskAppDao = new KioskAppDao_Impl(this);
        }
        return _kioskAppDao;
      }
    }
  }

  @Override
  public LockRecordDao getLockRecordDao() {
    if (_lockRecordDao != null) {
      return _lockRecordDao;
    } else {
      synchronized(this) {
        if(_lockRecordDao == null) {
          _lockRecordDao = new LockRecordDao_Impl(this);
        }
        return _lockRecordDao;
      }
    }
  }

  // This getter's name differs from its return type and field, but it uses the same lazy pattern
  // and returns the one AlertDataDao_Impl.
  @Override
  public AlertDataDao getAlertDao() {
    if (_alertDataDao != null) {
      return _alertDataDao;
    } else {
      synchronized(this) {
        if(_alertDataDao == null) {
          _alertDataDao = new AlertDataDao_Impl(this);
        }
        return _alertDataDao;
      }
    }
  }

  @Override
  public AppPolicyDao getAppPolicyDao() {
    if (_appPolicyDao != null) {
      return _appPolicyDao;
    } else {
      synchronized(this) {
        if(_appPolicyDao == null) {
          _appPolicyDao = new AppPolicyDao_Impl(this);
        }
        return _appPolicyDao;
      }
    }
  }

  @Override
  public FlowAlertDao getFlowAlertDao() {
    if (_flowAlertDao != null) {
      return _flowAlertDao;
    } else {
      synchronized(this) {
        if(_flowAlertDao == null) {
          _flowAlertDao = new FlowAlertDao_Impl(this);
        }
        return _flowAlertDao;
      }
    }
  }

  @Override
  public DeviceTimeFenceDao getDeviceTimeFenceDao() {
    if (_deviceTimeFenceDao != null) {
      return _deviceTimeFenceDao;
    } else {
      synchronized(this) {
        if(_deviceTimeFenceDao == null) {
          _deviceTimeFenceDao = new DeviceTimeFenceDao_Impl(this);
        }
        return _deviceTimeFenceDao;
      }
    }
  }

  @Override
  public AppTimeFenceDao getAppTimeFenceDao() {
    if (_appTimeFenceDao != null) {
      return _appTimeFenceDao;
    } else {
      synchronized(this) {
        if(_appTimeFenceDao == null) {
          _appTimeFenceDao = new AppTimeFenceDao_Impl(this);
        }
        return _appTimeFenceDao;
      }
    }
  }

  // getTransferDao hands out the single TransferDataDao_Impl for the transferData table.
  @Override
  public TransferDataDao getTransferDao() {
    if (_transferDataDao != null) {
      return _transferDataDao;
    } else {
      synchronized(this) {
        if(_transferDataDao == null) {
          _transferDataDao = new TransferDataDao_Impl(this);
        }
        return _transferDataDao;
      }
    }
  }

  // getUploadFileDao hands out the single UploadFileDataDao_Impl for the uploadFileData table,
  // created on first use like the other DAOs.
  @Override
  public UploadFileDataDao getUploadFileDao() {
    if (_uploadFileDataDao != null) {
      return _uploadFileDataDao;
    } else {
      synchronized(this) {
        if(_uploadFileDataDao == null) {
          _uploadFileDataDao = new UploadFileDataDao_Impl(this);
        }
        return _uploadFileDataDao;
      }
    }
  }
}
