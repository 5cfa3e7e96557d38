/*
 * On each minute tick or clock change, and only while the "imei_lock" preference is false, it runs
 * the period app time fence check, reapplies the hardware schedule and checks the battery alert.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branezo.routerservice.alert.AlertHandler;
import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.routerservice.utils.HardwareScheduler;
import com.branezo.toolkit.utils.SPUtils;

/**
 * 监听时间变化，未处于imei锁时检查时间围栏、硬件计划与电量告警
 */

public class TimeUpdateReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent == null) {
         return;
      }
      // While "imei_lock" is true, every time-driven check is skipped.
      if(!SPUtils.instance().getBoolean("imei_lock")){//检查是否为imei锁
         String action = intent.getAction();
         if(action != null && !action.isEmpty()) {
            // ACTION_TIME_TICK fires every minute, so these checks run about once a minute and
            // again whenever the clock is set.
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)) {
               MdmDbHelper.checkPeriodAppTimeFence();
               HardwareScheduler.reapplyAsync();
               AlertHandler.checkBatteryPowerAlert();
            }
         }
      }
   }
}
