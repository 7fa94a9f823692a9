/*
 * ARouter navigation callback used when opening the ID back recognition page. On arrival it
 * finishes the caller only if finishWhenArrived is true and the context is an Activity; found and
 * lost events do nothing.
 */
package com.torlenor.sxgphone.order.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class IdcardBackNavCallback (
    private val context: Context,
    private val finishWhenArrived: Boolean
) : NavCallback() {
    override fun onArrival(postcard: Postcard) {
        if (finishWhenArrived && context is Activity) {
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard) {

    }

    override fun onLost(postcard: Postcard) {

    }
}
