package com.branezo.toolkit.db;

import androidx.room.Dao;

/**
 * DAO for the mobile-data alerts; nothing reads or writes them yet.
 */
@Dao
public interface FlowAlertDao {
}
