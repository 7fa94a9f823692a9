package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

/**
 * On arrival, finishes the launching screen only when finish is true. Finding or losing the
 * destination does nothing.
 */
class FinishOnArrivalCallback(private val context: Context, private val finish: Boolean) : NavCallback() {
    /**
     * Callback when find the destination.
     *
     * @param postcard meta
     */
    override fun onFound(postcard: Postcard?) {

    }

    /**
     * Callback when lost the destination.
     *
     * @param postcard meta
     */
    override fun onLost(postcard: Postcard?) {

    }

    /**
     * Callback after arrival.
     *
     * @param postcard meta
     */
    override fun onArrival(postcard: Postcard?) {
        // A context that is not an Activity is never finished, even when finish is true.
        if (finish && context is Activity) {
            context.finish()
        }
    }
}
