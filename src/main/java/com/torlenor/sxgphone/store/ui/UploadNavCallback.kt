/*
 * Same behaviour as SettingNavCallback: on arrival it finishes the context only when
 * finishOnArrival is true and the context is an Activity, and it ignores found and lost events.
 */
package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class UploadNavCallback(private val context: Context, private val finishOnArrival: Boolean) : NavCallback() {
    override fun onArrival(postCard: Postcard?) {
        if (finishOnArrival && context is Activity) {
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }
}
