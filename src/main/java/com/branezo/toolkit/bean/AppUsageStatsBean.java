package com.branezo.toolkit.bean;

/**
 * Usage of one app in a usage-stats report; nothing fills it yet.
 */
public class AppUsageStatsBean {
}
