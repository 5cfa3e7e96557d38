/*
 * Tests DataBaseHelper's policy tables. setUp resets the helper and its open database, then stores
 * two tasks. Each task has one "appList" item whose single extend entry names a package ending in
 * the task id. The tests check that deleting one task leaves the other's extend rows intact, and
 * that an occupy result clears a task's failed state.
 */
package com.branezo.system.database;

import com.branezo.system.model.PolicyDataExtendModel;
import com.branezo.system.model.PolicyDataModel;
import com.branezo.system.model.PolicyModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper db;

    @Before
    public void setUp() {
        // Both static fields must be cleared, or getInstance would reuse the helper and database
        // of the previous test.
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "sqlDB", null);
        db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Task ids 1 and 2 with intfTypes 10 and 20; task 2's entry package is com.example.app2,
        // which the delete test looks for.
        db.insertPolicyMain(task("1", "10"));
        db.insertPolicyMain(task("2", "20"));
    }

    private static PolicyModel task(String taskId, String intfType) {
        PolicyDataExtendModel entry = new PolicyDataExtendModel();
        entry.setPkgName("com.example.app" + taskId);
        PolicyDataModel item = new PolicyDataModel();
        item.setName("appList");
        item.setExtend(Collections.singletonList(entry));
        PolicyModel task = new PolicyModel();
        task.setTaskId(taskId);
        task.setIntfType(intfType);
        task.setData(Collections.singletonList(item));
        return task;
    }

    @Test
    public void deletingATaskKeepsTheOtherTasksExtendData() {
        // Deleting task 1 must leave one main row and task 2's extend data reachable through its
        // data item.
        db.deletePolicyMain("1");

        assertEquals(1, db.getPolicyMain().size());
        assertEquals("com.example.app2", db.getPolicyData("2").get(0).getExtend().get(0).getPkgName());
    }

    @Test
    public void anOccupyResultIsStored() {
        // Before any result is stored, both tasks count as failed; storing "1" for task 2's
        // appList item clears only task 2.
        assertTrue(db.hasPolicyDataFailed("2"));
        db.updateOccupyResult("2", "appList", "1");
        assertFalse(db.hasPolicyDataFailed("2"));
        assertTrue(db.hasPolicyDataFailed("1"));
    }
}
