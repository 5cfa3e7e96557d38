/*
 * Declares Room operations on the lockRecord table. They cover single-record insert, update and
 * delete, a full wipe, and lookups by alert id and type, by lock value, or by one or several alert
 * types. They also cover bulk updates of the lock column at three scopes.
 */
package com.branezo.toolkit.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.branezo.toolkit.bean.LockRecord;

import java.util.List;

/**
 * DAO for the lock records: lock 1 is a lock an alert holds, 0 one it released.
 */
@Dao
public interface LockRecordDao {
    @Insert
    void insert(LockRecord record);

    @Update
    void update(LockRecord record);

    @Delete
    int delete(LockRecord record);

    @Query("DELETE FROM lockRecord")
    void deleteAll();

    /**
     * Filters on both alertId and alertType, so records with this alertId under other types are
     * not returned.
     */
    @Query("SELECT * FROM lockRecord WHERE alertId=:alertId AND alertType=:alertType")
    LockRecord getRecordById(int alertId, int alertType);

    @Query("SELECT * FROM lockRecord WHERE lock=:lock")
    List<LockRecord> getLockList(int lock);

    @Query("SELECT * FROM lockRecord WHERE alertType=:alertType")
    List<LockRecord> getByType(int alertType);

    @Query("SELECT * FROM lockRecord WHERE alertType IN (:alertTypes)")
    List<LockRecord> getByTypes(List<Integer> alertTypes);

    /**
     * Sets lock on every row, whatever its alert or type.
     */
    @Query("UPDATE lockRecord SET lock=:lock")
    void updateAllStatus(int lock);

    @Query("UPDATE lockRecord SET lock=:lock WHERE alertType=:alertType")
    void updateLockStatu(int lock, int alertType);

    @Query("UPDATE lockRecord SET lock=:lock WHERE alertId=:alertId AND alertType=:alertType")
    void updateLockStatu(int lock, int alertId, int alertType);
}
