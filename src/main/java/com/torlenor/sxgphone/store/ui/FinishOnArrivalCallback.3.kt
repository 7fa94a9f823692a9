package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class FinishOnArrivalCallback(private val context:Context,private val finish:Boolean) : NavCallback(){

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }

    /**
     * Runs only after the target route is reached, so a lost route leaves the caller open; a
     * context that is not an Activity is never finished.
     */
    override fun onArrival(postcard: Postcard?) {
        if(finish && context is Activity)
            context.finish()
    }
}
