package com.branezo.toolkit.db;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the flowAlert table; the interface declares no methods.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FlowAlertDao_Impl implements FlowAlertDao {
  private final RoomDatabase __db;

  public FlowAlertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // No queries exist, so there is nothing a converter would map.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
