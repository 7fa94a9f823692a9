package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

/**
 * Finishes the given context when navigation arrives, but only if the flag is true and the context
 * is an Activity.
 */
class FinishOnArrivalCallback(private val context: Context, private val finishOnArrival: Boolean) : NavCallback() {
    override fun onArrival(postcard: Postcard?) {
        if (finishOnArrival) if (context is Activity) context.finish()
    }

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }
}
