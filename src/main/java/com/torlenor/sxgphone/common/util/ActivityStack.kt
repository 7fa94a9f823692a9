/*
 * Keeps one shared list of activities with no duplicates, so callers can register and unregister
 * them and later finish them all at once through the singleton instance.
 */
package com.torlenor.sxgphone.common.util

import android.app.Activity

/**
 * 栈管理.
 */
class ActivityStack {

    val activities = mutableListOf<Activity>()

    fun removeActivity(activity: Activity) {
        if (activities.contains(activity)) {
            activities.remove(activity)
        }
    }

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    /**
     * Finishes each activity that is not already finishing, then empties the list so the stack
     * starts fresh.
     */
    fun finishAll() {
        activities.forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
        activities.clear()
    }

    /**
     * 静态内部类单例模式
     */
    private object InstanceHolder {
        val instance = ActivityStack()
    }

    companion object {

        val instance: ActivityStack
            get() = InstanceHolder.instance
    }
}
