package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

/**
 * Finishes the context only when finishOnArrival is true and the context is an Activity.
 * Runs only after the target route is reached, so a lost route leaves the caller open.
 */
class FinishOnArrivalCallback(private val context: Context,
                              private val finishOnArrival:Boolean) : NavCallback() {
    /**
     * Nothing happens when the route is found or lost.
     */
    override fun onFound(postcard: Postcard?) {

    }

    override fun onLost(postcard: Postcard?) {

    }

    override fun onArrival(postcard: Postcard?) {
        if (finishOnArrival) {
            if (context is Activity) {
                context.finish()
            }
        }
    }
}
