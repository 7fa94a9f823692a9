/*
 * Shortcuts for the SMS code and logout calls. They go through the shared CommonService, subscribe
 * on the IO scheduler and deliver to the given observer on the main thread.
 */
package com.torlenor.sxgphone.common.network

import com.torlenor.sxgphone.common.network.request.GetSmscodeReq
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.applySchedulers

object CommonRequests {
    private val service get() = BaseRetrofitFactory.instance.commonService

    fun sendSmsCode(phone: String, callback: BaseResponseObserver) {
        service.sendSmsCode(GetSmscodeReq(phone)).applySchedulers().subscribe(callback)
    }

    fun exitApp(callback: BaseResponseObserver) {
        service.exitApp().applySchedulers().subscribe(callback)
    }
}
