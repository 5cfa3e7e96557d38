/*
 * Declares the Room access to the alertData table: replace-insert a list, clear the table, and
 * look rows up by type alone, by a set of types, or by id and type together.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.branezo.toolkit.bean.AlertData;

import java.util.List;

/**
 * DAO for the alert rules of the alert task.
 */
@Dao
public interface AlertDataDao {
    /**
     * On a conflicting row the new row overwrites the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AlertData> alertData);

    @Query("DELETE FROM alertData")
    void deleteAll();

    /**
     * Null when no row matches; when several match, only the first is read.
     */
    @Query("SELECT * FROM alertData WHERE alertType=:alertType")
    AlertData getByType(int alertType);

    @Query("SELECT * FROM alertData WHERE alertType IN (:alertTypes)")
    List<AlertData> getByTypes(int... alertTypes);

    @Query("SELECT * FROM alertData WHERE alertId=:alertId AND alertType=:alertType")
    AlertData getDetail(int alertId, int alertType);
}
