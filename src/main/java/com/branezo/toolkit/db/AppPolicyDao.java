/*
 * Declares Room access to the appPolicy table: replace-insert a list, clear it, read all rows,
 * look one up by package name, or fetch a row with disableApp set.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.branezo.toolkit.bean.AppPolicy;

import java.util.List;

/**
 * DAO for the per-app policies; pkgName is the key.
 */
@Dao
public interface AppPolicyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AppPolicy> list);

    @Query("DELETE FROM appPolicy")
    void deleteAll();

    @Query("SELECT * FROM appPolicy")
    List<AppPolicy> getAll();

    @Query("SELECT * FROM appPolicy where pkgName=:pkgName")
    AppPolicy getByPkgName(String pkgName);

    /**
     * SQLite stores booleans as integers, so 1 means true; only the first matching row is
     * returned.
     */
    @Query("SELECT * FROM appPolicy where disableApp=1")
    AppPolicy getDisableApp();
}
