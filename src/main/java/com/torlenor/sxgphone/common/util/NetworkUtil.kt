/*
 * Reports the active network's raw ConnectivityManager type, so it compares directly with
 * NETWORK_MOBILE and NETWORK_WIFI, or NETWORK_NONE (-1) when there is no active network or it is
 * not connected; the instance method forwards to the companion function.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtil private constructor() {
    fun getNetWorkState(context: Context): Int = getNetworkType(context)

    companion object {
        const val NETWORK_NONE = -1
        const val NETWORK_MOBILE = ConnectivityManager.TYPE_MOBILE
        const val NETWORK_WIFI = ConnectivityManager.TYPE_WIFI
        val instance = NetworkUtil()

        fun getNetworkType(context: Context): Int {
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return if (info != null && info.isConnected) info.type else NETWORK_NONE
        }
    }
}
