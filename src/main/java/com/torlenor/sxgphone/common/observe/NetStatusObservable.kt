/*
 * Registers NetConnectionObserver instances and broadcasts integer network status codes to them.
 */
package com.torlenor.sxgphone.common.observe

interface NetStatusObservable {
    fun addNetObserer(networkObserver: NetConnectionObserver)

    fun removeNetObserver(networkObserver: NetConnectionObserver)

    fun notifyNetObserver(statusCode: Int)

}
