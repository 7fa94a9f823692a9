/*
 * A NavCallback for ARouter navigation that can finish the launching activity once the target is
 * reached and ignores found and lost events.
 */
package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class ArrivalFinishCallback(
    private val context: Context,
    private val finishOnArrival: Boolean
) : NavCallback() {
    override fun onFound(postcard: Postcard?) {
    }

    override fun onArrival(postcard: Postcard?) {
        // A context that is not an Activity is left alone even when finishing is requested.
        if (finishOnArrival && context is Activity) {
            context.finish()
        }
    }

    override fun onLost(postcard: Postcard?) {
    }
}
