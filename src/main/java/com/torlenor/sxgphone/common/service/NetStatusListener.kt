/*
 * Relays connectivity changes to the application. On CONNECTIVITY_ACTION it asks NetworkUtil for
 * the current network type and passes it to BaseApplication.app.notifyNetObserver; all other
 * actions are ignored.
 */
package com.torlenor.sxgphone.common.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.util.NetworkUtil

/**
 * 网路状态监听器
 */
class NetStatusListener : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) { //如果相等的话就说明网络状态发生了变化
            val netWorkState = NetworkUtil.getNetworkType(context)
            BaseApplication.app.notifyNetObserver(netWorkState)
        }
    }
}
