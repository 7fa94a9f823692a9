/*
 * An ARouter callback that calls finish() on arrival when finishOnArrival is true and the context
 * is an Activity. StoreListActivity passes false when opening the salesman list.
 */
package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class SalesmanListCallback(
    private val context: Context,
    private val finishOnArrival: Boolean
) :
    NavCallback() {
    override fun onArrival(postcard: Postcard) {
        if (finishOnArrival && context is Activity) {
            context.finish()
        }
    }

    override fun onFound(postcard: Postcard?) {
    }

    override fun onLost(postcard: Postcard?) {
    }
}
