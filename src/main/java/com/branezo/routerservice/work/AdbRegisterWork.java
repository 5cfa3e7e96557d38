package com.branezo.routerservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * Enrollment of a device made device owner over adb (enroll type "5", which the callers store):
 * the same enrollment as ProvisionWork.
 */
public class AdbRegisterWork extends ProvisionWork {

    public AdbRegisterWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start() {
        // Queued under the same unique "enroll" name with KEEP, so nothing new starts while
        // another enrollment is queued or running.
        enqueue(AdbRegisterWork.class);
    }
}
