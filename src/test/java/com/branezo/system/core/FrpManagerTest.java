/*
 * Resets the FrpManager and MdmApi singletons, writes a 19-character register time, and expects
 * getFrpValue("registerTime") to return all 19 characters unchanged.
 */
package com.branezo.system.core;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.system.api.MdmApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrpManagerTest {

    @Test
    public void aRegisterTimeFillingItsSlotReadsBackWhole() {
        ToolKitApp.init(RuntimeEnvironment.getApplication(), new ToolConfigBuilder().build());
        ReflectionHelpers.setStaticField(FrpManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MdmApi.class, "sInstance", null);

        // setRegisterTime reports success with true before the value is read back.
        assertTrue(FrpManager.getInstance().setRegisterTime("2024-05-06 07:08:09"));
        assertEquals("2024-05-06 07:08:09", FrpManager.getInstance().getFrpValue("registerTime"));
    }
}
