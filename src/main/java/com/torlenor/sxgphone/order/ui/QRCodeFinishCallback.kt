/*
 * Acts as an ARouter navigation callback that finishes the launching activity when the target page
 * arrives, if finishOnArrival is true and the context is an Activity.
 */
package com.torlenor.sxgphone.order.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class QRCodeFinishCallback(private val context: Context, private val finishOnArrival: Boolean) : NavCallback() {

    override fun onArrival(postcard: Postcard?) {
        if (finishOnArrival && context is Activity) {
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard?) {

    }

    override fun onLost(postcard: Postcard?) {

    }
}
