/*
 * ARouter navigation callback that finishes the given context once the target route arrives, but
 * only if finishOnArrival is true and the context is an Activity.
 */
package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class SettingNavCallback(private val context: Context, private val finishOnArrival: Boolean) : NavCallback() {

    override fun onArrival(postCard: Postcard?) {
        if(finishOnArrival && context is Activity){
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }
}
