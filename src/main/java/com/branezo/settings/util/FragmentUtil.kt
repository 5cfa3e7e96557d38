/*
 * Navigates between fragments held in this module's frame_main container: switchFragment replaces
 * the shown fragment and may push the change onto the back stack, and back pops that stack until
 * one or no entry is left, then finishes the activity instead.
 */
package com.branezo.settings.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.branezo.settings.R
import com.branezo.toolkit.utils.LogUtils

object FragmentUtil {
        /**
         * 返回上一个页面
         * @param activity 当前activity
         */
        fun back(activity: AppCompatActivity) {
            // 返回上一个页面
            LogUtils.d("fragmentHelper back")
            val manager = activity.supportFragmentManager
            // A single remaining entry is never popped, so the first recorded switch stays in
            // place until the activity ends.
            if (manager.backStackEntryCount <= 1) {
                activity.finish()
            } else {
                activity.supportFragmentManager.popBackStack()
            }
        }

        /**
         * 切换当前显示Fragment
         * @param fragment 切换至目标的Fragment
         * @param hasBackStack 是否要添加到回退栈中
         */
        fun switchFragment(
            fragment: Fragment,
            activity: AppCompatActivity,
            hasBackStack: Boolean
        ) {
            LogUtils.d("fragmentHelper switchFragment")
            val manager = activity.supportFragmentManager    // 获取Fragment管理器
            val transaction = manager.beginTransaction()     // 创建新的Fragment事务
            manager.findFragmentById(R.id.frame_main)              // 获取当前显示的Fragment
            transaction.replace(R.id.frame_main, fragment)      // 切换Fragment
            if (hasBackStack) {
                transaction.addToBackStack(null)               // 将切换记录添加到回退栈
            }
            // The transaction runs later on the main thread and is allowed after
            // onSaveInstanceState, at the risk of losing the switch when state is restored.
            transaction.commitAllowingStateLoss()            // 提交事务
        }
}
