package com.branezo.routerservice.work;

/**
 * Network change report: the server learns the new network (Wi-Fi, SSID, signal, mobile data) from
 * the device data that a check-in carries, so a change runs a check-in.
 */
public class NetChangeReportWork {

    public static void start() {
        // This sends no request of its own: a check-in with the default task id carries the change
        // once connected.
        TaskWork.dataSyncWithConnected(TaskWork.DEFAULT_TASK_ID);
    }
}
