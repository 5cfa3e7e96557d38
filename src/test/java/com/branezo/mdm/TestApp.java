package com.branezo.mdm;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.routerservice.enroll.TokenSelfHeal;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.SPUtils;
import com.liulishuo.okdownload.OkDownload;
import com.system.api.DpmApi;
import com.system.api.DpmApiU;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's stand-in for App in tests (it takes "Test" + the manifest's application name).
 * With the setting mdm.app_start=true (the start command, and tests of the app's start) it is App
 * itself, started in a JVM that runs many tests where a device starts each process afresh: before
 * App.onCreate it clears what an earlier start left in the process: the download singleton (it
 * refuses to be replaced), the HTTP client (it keeps the server address it was built with), the
 * policy managers, the vendor API and the preference holders (they keep the earlier application's)
 * and the token self-heal's once-a-process mark. Without the setting nothing starts, for tests that set up the parts they test themselves.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        if (!Boolean.getBoolean("mdm.app_start")) {
            return;
        }
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EasyDevicePolicyManager.class, "mPolicyManager", null);
        ReflectionHelpers.setStaticField(DevicePolicyApiManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DpmApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DpmApiU.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TokenSelfHeal.class, "sTriedThisProcess", false);
        super.onCreate();
    }
}
