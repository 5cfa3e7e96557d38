/*
 * Declares Room access to the deviceTimeFence table, with replacing inserts, updates, and lookups
 * by alert id and by package.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.branezo.toolkit.bean.DeviceTimeFence;

import java.util.List;

@Dao
public interface DeviceTimeFenceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DeviceTimeFence> timeFences);

    @Query("DELETE FROM deviceTimeFence")
    void deleteAll();

    @Query("SELECT * FROM deviceTimeFence")
    List<DeviceTimeFence> getAll();

    /**
     * Room matches the row to update by the entity's primary key.
     */
    @Update
    void update(DeviceTimeFence deviceTimeFence);

    @Query("SELECT * FROM deviceTimeFence where alertId=:id")
    DeviceTimeFence getById(int id);

    /**
     * Reads lockCount for the given package, leaving out any row whose _Id is 9999.
     */
    @Query("SELECT lockCount FROM deviceTimeFence where pkg=:packageName AND _Id!=9999")
    int getLockCount(String packageName);
}
