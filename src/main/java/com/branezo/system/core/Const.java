package com.branezo.system.core;

import android.os.Environment;

/**
 * Paths and actions shared by the system layer and the agent's services.
 */
public class Const {
    /** Working directory for captured logs before they are zipped and uploaded. */
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory().getPath() + "/mdm/temp";

    /** Broadcast that asks the agent's service to check the network again. */
    public static final String CHECK_NETWORK_ACTION = "com.branezo.mdm.action.CHECK_NETWORK";
}
