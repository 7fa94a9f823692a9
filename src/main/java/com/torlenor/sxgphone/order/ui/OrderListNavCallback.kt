/*
 * Navigation callback that ignores found and lost routes and, on arrival, finishes the context
 * when finishOnArrival is true and the context is an Activity.
 */
package com.torlenor.sxgphone.order.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class OrderListNavCallback(
    private val context: Context,
    private val finishOnArrival: Boolean
) :
    NavCallback() {
    override fun onFound(postcard: Postcard?) = Unit
    override fun onLost(postcard: Postcard?) = Unit
    override fun onArrival(postcard: Postcard?) {
        if (finishOnArrival) {
            // 到达后 finish 当前页面
            (context as? Activity)?.run { finish() }
        }
    }
}
