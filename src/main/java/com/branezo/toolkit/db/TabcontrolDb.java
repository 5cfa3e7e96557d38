/*
 * Declares the Room database kept in tabcontrol2.db at schema version 15, with one abstract DAO
 * getter per feature that Room implements, and the migrations that bring an older file on the
 * device up to date step by step. Callers use getInstance, which builds the database once against
 * the application context and registers all thirteen migrations from 2→3 to 14→15. When the stored
 * file is older, Room runs the needed steps in version order on open. It then checks the resulting
 * tables against the entity classes listed in the annotation.
 */
package com.branezo.toolkit.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AlertData;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.AppTimeFence;
import com.branezo.toolkit.bean.DeviceTimeFence;
import com.branezo.toolkit.bean.FlowAlert;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.ListMapConverter;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.bean.LockRecord;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.bean.UploadFileData;

/**
 * The version must equal the target of the newest registered migration. Raising it without adding
 * a matching Migration in create leaves Room no path for existing installs. Every entity listed
 * here needs a table whose columns, types, nullability and primary key match what the migrations
 * create, because Room compares them after migrating and fails to open on a mismatch.
 */
@Database(
        entities = {
                AppPolicy.class,
                LockRecord.class,
                AlertData.class,
                KioskApp.class,
                LocationFence.class,
                DeviceTimeFence.class,
                FlowAlert.class,
                AppTimeFence.class,
                TransferData.class,
                UploadFileData.class,
                TaskData.class
        },
        version = 15
)
@TypeConverters({Converters.class, ListMapConverter.class})
public abstract class TabcontrolDb extends RoomDatabase {


    // Room generates the body of this and every other abstract DAO getter when the database is
    // built.
    public abstract LockRecordDao getLockRecordDao();

    public abstract KioskAppDao getKioskAppDao();

    public abstract AppPolicyDao getAppPolicyDao();

    // Room opens this file name in the app's database directory. Changing it makes Room start a
    // new empty database rather than migrate the existing file.
    private static final String DB_NAME = "tabcontrol2.db";


    /**
     * 2->3 migrate.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Dropping kioskApp discards every stored row, so the new layout, keyed by pkgName,
            // needs no data copy.
            database.execSQL("DROP TABLE kioskApp");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS kioskApp " +
                            "(`pkgName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, " +
                            "`url` TEXT, `md5` TEXT, PRIMARY KEY(`pkgName`))");
        }
    };


    /**
     * 3->4
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Only adds a table, so existing data is untouched. IF NOT EXISTS keeps the step
            // harmless if lockRecord is already present.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS lockRecord (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " `alertId` INTEGER NOT NULL,"+
                            " `alertType` INTEGER NOT NULL,"+
                            " `lock` INTEGER NOT NULL," +
                            " `lockTime` INTEGER NOT NULL)");
        }
    };

    /**
     *  alertData table
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // alertId is the only NOT NULL column. The others are nullable, and the entity's
            // fields must allow that for Room's check to pass.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS alertData (" +
                            "`alertId` INTEGER NOT NULL," +
                            " `alertType` INTEGER," +
                            " `size` TEXT," +
                            " `lock` INTEGER," +
                            " `notification` TEXT," +
                            " `value` INTEGER," +
                            " PRIMARY KEY(`alertId`))");
        }
    };

    public abstract AlertDataDao getAlertDao();

    /**
     * Adds the status column to LocationFence.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite can add a NOT NULL column to a table that already holds rows only if it has a
            // default, so every existing fence gets status 0.
            database.execSQL(
                    "ALTER TABLE LocationFence ADD COLUMN status INTEGER DEFAULT 0 not null");
        }
    };

    /**
     * Recreates alertData with an action column instead of lock.
     */
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The table is rebuilt instead of altered, so alerts saved before 6→7 are lost and the
            // lock INTEGER column is replaced by action TEXT.
            database.execSQL("DROP TABLE alertData");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS alertData (" +
                            "`alertId` INTEGER NOT NULL," +
                            " `alertType` INTEGER," +
                            " `size` TEXT," +
                            " `action` TEXT," +
                            " `notification` TEXT," +
                            " `value` INTEGER," +
                            " PRIMARY KEY(`alertId`))");
        }
    };

    /**
     * new table appPolicy
     */
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // pkgName is the primary key, so each package has at most one policy row.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS appPolicy (" +
                            "`hideIcon` INTEGER NOT NULL," +
                            " `disableApp` INTEGER NOT NULL," +
                            " `blockNotification` INTEGER NOT NULL," +
                            " `initialUpdate` INTEGER NOT NULL," +
                            "`keepAlive` INTEGER NOT NULL," +//新增相关policy属性
                            " `appPermissions` TEXT," +
                            " `pkgName` TEXT NOT NULL," +
                            " PRIMARY KEY(`pkgName`))");
        }
    };

    /**
     * Recreates LocationFence.
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rows saved at version 8 are discarded. The rebuilt table keeps status as NOT NULL
            // DEFAULT 0, the same column that 5→6 added.
            database.execSQL("DROP TABLE LocationFence");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS LocationFence (" +
                            "`alertId` INTEGER NOT NULL," +
                            " `locationMonitor` TEXT," +
                            " `latitude` REAL," +
                            " `longitude` REAL," +
                            " `radius` INTEGER," +
                            " `action` TEXT," +
                            " `notification` TEXT," +
                            " `value` INTEGER," +
                            " `status` INTEGER NOT NULL DEFAULT 0," +
                            " PRIMARY KEY(`alertId`))");
        }
    };

    public abstract LocationDao getLocationDao();


    /**
     * new tables FlowAlert and DeviceTimeFence
     */
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            //new table: flow
            database.execSQL("DROP TABLE IF EXISTS flowAlert");
            // The drop just above removes any earlier table, so this CREATE always yields the
            // layout Room validates. SQLite ignores case in table names, so the lowercase
            // flowAlert drop also matches FlowAlert.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS FlowAlert (" +
                            "`alertId` INTEGER NOT NULL," +
                            " `category` TEXT," +
                            " `cycle` TEXT," +
                            " `type` TEXT," +
                            " `size` TEXT," +
                            " `action` TEXT," +
                            " `notification` TEXT," +
                            "PRIMARY KEY(`alertId`))");

            //new table: device time fence
            database.execSQL("DROP TABLE IF EXISTS DeviceTimeFence");
            // Same drop-then-create pattern. Here alertId is the only NOT NULL column, and
            // timeFence is kept as TEXT.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS DeviceTimeFence (" +
                            "`alertId` INTEGER NOT NULL," +
                            " `action` TEXT," +
                            " `notification` TEXT," +
                            " `value` INTEGER," +
                            " `timeFence` TEXT," +
                            "PRIMARY KEY(`alertId`))");

        }
    };
    public abstract DeviceTimeFenceDao getDeviceTimeFenceDao();

    public abstract FlowAlertDao getFlowAlertDao();

    /**
     * new table appTimeFence
     */
    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Dropping first keeps a leftover appTimeFence from surviving with a different layout.
            // _Id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
            database.execSQL("DROP TABLE IF EXISTS appTimeFence");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS appTimeFence (" +
                            "`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " `pkgName` TEXT," +
                            " `name` TEXT," +
                            " `timeVal` TEXT)");

        }
    };

    public abstract AppTimeFenceDao getAppTimeFenceDao();


    /**
     * new table transferData
     */
    private static final Migration TRANSFER_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS transferData");
            // transferStatus and transferProgress are NOT NULL with no default, so every insert
            // must supply them. Sizes, times and speeds are stored as TEXT.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS transferData (" +
                            "`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " `taskId` TEXT," +
                            " `folder` TEXT," +
                            " `fileName` TEXT," +
                            " `fileSize` TEXT," +
                            " `transferCompletedTime` TEXT," +
                            " `transferStatus` INTEGER NOT NULL," +
                            " `transferProgress` INTEGER NOT NULL," +
                            " `transferSize` TEXT," +
                            " `transferSpeed` TEXT," +
                            " `fileUrl` TEXT," +
                            " `fileMd5` TEXT)"
            );

        }
    };

    public abstract TransferDataDao getTransferDao();

    /**
     * new table uploadFileData
     */
    private static final Migration TRANSFER_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // uploadFileData repeats the transferData columns except taskId and fileUrl, with the
            // same NOT NULL rule on status and progress.
            database.execSQL("DROP TABLE IF EXISTS uploadFileData");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS uploadFileData (" +
                            "`_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " `folder` TEXT," +
                            " `fileName` TEXT," +
                            " `fileSize` TEXT," +
                            " `fileMd5` TEXT," +
                            " `transferCompletedTime` TEXT," +
                            " `transferStatus` INTEGER NOT NULL," +
                            " `transferProgress` INTEGER NOT NULL," +
                            " `transferSize` TEXT," +
                            " `transferSpeed` TEXT)"
            );

        }
    };

    /**
     * new table TaskData
     */
    private static final Migration TRANSFER_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // This step only runs CREATE IF NOT EXISTS, with no drop. name is the primary key, so
            // there is one row per task name, and status is TEXT that TaskDao compares with
            // 'SUCCESS'.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS TaskData ( " +
                            "`result` TEXT," +
                            " `extend` TEXT," +
                            " `name` TEXT NOT NULL," +
                            " `value` INTEGER," +
                            " `version` TEXT," +
                            " `policyId` TEXT," +
                            " `status` TEXT," +
                            "PRIMARY KEY(`name`))");

        }
    };

    public abstract UploadFileDataDao getUploadFileDao();

    public abstract TaskDao getTaskDao();

    /**
     * update appPolicy table
     */
    private static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Drop and recreate adds the appPermsPolicy column, so app policies stored at version
            // 14 are discarded.
            database.execSQL("DROP TABLE appPolicy");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS appPolicy (" +
                            "`hideIcon` INTEGER NOT NULL," +
                            " `disableApp` INTEGER NOT NULL," +
                            " `blockNotification` INTEGER NOT NULL," +
                            " `initialUpdate` INTEGER NOT NULL," +
                            "`keepAlive` INTEGER NOT NULL," +//新增相关policy属性
                            " `appPermissions` TEXT," +
                            "  `appPermsPolicy` TEXT," +
                            " `pkgName` TEXT NOT NULL," +
                            " PRIMARY KEY(`pkgName`))");
        }
    };

    //<editor-fold desc="Instance">

    /**
     * The only instance
     */
    private static volatile TabcontrolDb sInstance;

    /**
     * Gets the singleton of TabcontrolDb.
     *
     * @return singleton of TabcontrolDb
     */
    public static synchronized TabcontrolDb getInstance() {
        // The first null check skips the class lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building a database.
        // sInstance is volatile, so the fully built object is visible to other threads.
        if (sInstance == null) {
            synchronized (TabcontrolDb.class) {
                if (sInstance == null) {
                    // While sInstance stays set, create runs at most once per process.
                    sInstance = create();
                }
            }
        }
        return sInstance;
    }

    private static TabcontrolDb create() {
        // The context comes from ToolKitApp.getApplication(), so it must be available before the
        // first getInstance call. Room chooses migrations by their start and end versions, not by
        // the order they are added. A version-2 file therefore runs all thirteen steps in turn to
        // reach 15.
        return Room.databaseBuilder(ToolKitApp.getApplication(),
                TabcontrolDb.class,
                DB_NAME
        )
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .addMigrations(TRANSFER_11_12)
                .addMigrations(TRANSFER_12_13)
                .addMigrations(TRANSFER_13_14)
                .addMigrations(MIGRATION_14_15)
                .build();
    }

    //</editor-fold>
}
