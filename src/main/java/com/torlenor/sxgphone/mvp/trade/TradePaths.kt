/*
 * Decides from the logged-in clerk held by the application singleton whether that clerk is a
 * manager, and which trade-list path to open: the clerk's own trades, or the whole store's.
 */
package com.torlenor.sxgphone.mvp.trade

import com.torlenor.sxgphone.common.BaseApplication

object TradePaths {

    /**
     * 判断当前登录店员是否是店长
     */
    fun isManager(): Boolean {
        return if (BaseApplication.getInstance().userInfo == null) {
            false
        }else BaseApplication.getInstance().userInfo!!.isManager
    }

    /**
     * 判断当前登录的店员是否只是普通店员
     * 普通店员查看我的订单，其他店员查看全门店的订单
     */
    fun getTradesPath(): String {
        val userInfo = BaseApplication.getInstance().userInfo
        // Requires a logged-in user, unlike isManager, which answers false when none is set.
        return if (userInfo!!.isOnlyNormalClerk) {
            "/store/person/trades"
        } else "/store/allStoreTrades"
    }
}
