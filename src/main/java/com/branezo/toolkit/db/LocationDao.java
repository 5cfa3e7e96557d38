/*
 * Declares the reads and writes on the LocationFence table as Room-annotated methods: a whole-list
 * insert, a single-row update, a full wipe and four queries.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.branezo.toolkit.bean.LocationFence;

import java.util.List;

/**
 * DAO for the geofences; alertId is the key.
 */
@Dao
public interface LocationDao {
    /**
     * ABORT makes a clashing key fail the call instead of replacing the stored fence.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(List<LocationFence> fences);

    @Update
    void update(LocationFence fence);

    @Query("DELETE FROM LocationFence")
    void deleteAll();

    @Query("SELECT * FROM LocationFence")
    List<LocationFence> getAll();

    @Query("SELECT * FROM LocationFence WHERE status=:status")
    List<LocationFence> getAll(int status);

    @Query("SELECT * FROM LocationFence WHERE alertId=:alertId")
    LocationFence getById(int alertId);

    @Query("SELECT COUNT(*) FROM LocationFence WHERE action=:action")
    int getLockCount(String action);
}
