/*
 * Declares the Room queries for the appTimeFence table: a bulk insert, a full delete, a read of
 * every row, and a read by package name.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.branezo.toolkit.bean.AppTimeFence;

import java.util.List;

@Dao
public interface AppTimeFenceDao {
    /**
     * A conflicting row makes the insert fail with an error instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(List<AppTimeFence> timeFences);

    @Query("DELETE FROM appTimeFence")
    void deleteAll();

    @Query("SELECT * FROM appTimeFence")
    List<AppTimeFence> getAll();

    @Query("SELECT * FROM appTimeFence where pkgName=:packageName")
    List<AppTimeFence> getByPackageName(String packageName);
}
