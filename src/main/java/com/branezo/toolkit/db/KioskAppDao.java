package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.branezo.toolkit.bean.KioskApp;

import java.util.List;

/**
 * DAO for the apps of the kiosk task.
 */
@Dao
public interface KioskAppDao {
    /**
     * A new entry with a pkgName that is already stored replaces the old entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<KioskApp> apps);

    @Query("DELETE FROM kioskApp")
    void deleteAll();

    @Query("SELECT * FROM kioskApp")
    List<KioskApp> getAll();

    /**
     * The app of the single-app kiosk: the first stored one, or null.
     */
    @Query("SELECT * FROM kioskApp LIMIT 1")
    KioskApp getSingleKiosk();

    /**
     * No stored app with this package gives null, and a null pkgName never matches.
     */
    @Query("SELECT * FROM kioskApp WHERE pkgName=:pkgName")
    KioskApp getSingleKiosk(String pkgName);
}
