/*
 * Switches fragments inside the frame_main container of an AppCompatActivity and steps back
 * through them. switchFragment replaces what the container shows and can record the swap on the
 * back stack; back undoes the newest recorded swap or closes the activity, so back can only return
 * through switches made with hasBackStack.
 */
package com.branezo.commonpages.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.branezo.commonpages.R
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
            // Zero or one entry finishes the activity: after two recorded switches, the first back
            // pops one and the second closes the screen.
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
        @JvmStatic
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
            // The commit is scheduled, not run at once, and does not throw after the activity's
            // state is saved, though such a switch can be lost on restore.
            transaction.commitAllowingStateLoss()            // 提交事务
        }
}
