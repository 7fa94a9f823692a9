/*
 * Callback for the settings navigation that, on arrival, finishes the starting screen only when
 * finishOnArrival is true and the context is an Activity. Lost and found events are left empty.
 */
package com.torlenor.sxgphone.ui

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class MainActivitySettingNavCallback(private val context: Context,
                                     private val finishOnArrival: Boolean) : NavCallback() {
    override fun onArrival(postcard: Postcard?) {
        // With false, as passed from MainActivity, arrival changes nothing.
        if (finishOnArrival && context is Activity) {
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }
}
