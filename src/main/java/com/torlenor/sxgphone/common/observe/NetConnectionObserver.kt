/*
 * Callback that receives integer network status codes from a NetStatusObservable.
 */
package com.torlenor.sxgphone.common.observe

//网络状况观察者
interface NetConnectionObserver {
    fun updateNetStatus(statusCode: Int)

}
