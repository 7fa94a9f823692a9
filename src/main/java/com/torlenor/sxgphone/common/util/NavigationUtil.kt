/*
 * Provides a navigation callback that, on arrival, finishes the starting context when finishing
 * was requested and that context is an Activity; any other context, or null, is left alone.
 */
package com.torlenor.sxgphone.common.util

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

object NavigationUtil {
    class FinishOnArrivalCallback(private val context: Context?, private val finishOnArrival: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finishOnArrival && context is Activity) context.finish()
        }
    }
}
