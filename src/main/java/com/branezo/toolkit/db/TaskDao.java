/*
 * Room data access for TaskData rows keyed by name. Most reads skip rows whose status is
 * 'SUCCESS', while getByStatus matches one exact status. Inserts replace any row with the same
 * name.
 */
package com.branezo.toolkit.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.branezo.toolkit.bean.TaskData;

import java.util.List;

@Dao
public interface TaskDao {

    /**
     * In SQL, status!='SUCCESS' is not true when status is NULL, so rows with a null status are
     * left out here and in every similar filter.
     */
    @Query("SELECT * FROM TaskData WHERE status!='SUCCESS'")
    List<TaskData> getAll();


    @Query("SELECT * FROM TaskData WHERE name = :cmd AND status!='SUCCESS'")
    TaskData getTask(String cmd);

    /**
     * The LiveData re-runs the query after TaskData changes. It emits unfinished OFFLINE rows
     * together with those named cmd.
     */
    @Query("SELECT * FROM TaskData WHERE (name = 'OFFLINE' or name =:cmd) AND status!='SUCCESS'")
    LiveData<List<TaskData>> getIdelTasks(String cmd);

    /**
     * Returns at most one unfinished row among the given names. With no ORDER BY, which row is
     * returned is not fixed, and null comes back when none match.
     */
    @Query("SELECT * FROM TaskData WHERE name in (:ids) AND status!='SUCCESS' limit 1")
    TaskData getTasks(String... ids);

    @Query("SELECT * FROM TaskData WHERE status=:status")
    LiveData<List<TaskData>> getByStatus(String status);

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TaskData> task);

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskData task);

    @Update (onConflict = OnConflictStrategy.REPLACE)
    void update(List<TaskData> tasks);

    @Update (onConflict = OnConflictStrategy.REPLACE)
    void update(TaskData task);

    @Query("DELETE FROM TaskData WHERE name =:cmd")
    void deleteCmd(String cmd);

    @Query("DELETE FROM TaskData")
    void deleteAll();
}
