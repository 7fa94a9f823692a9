/*
 * Builds the StoreService once, on the first read of service, from the retrofit instance that
 * BaseRetrofitFactory supplies.
 */
package com.torlenor.sxgphone.store.network

import com.torlenor.sxgphone.common.network.BaseRetrofitFactory

class StoreRetrofit : BaseRetrofitFactory() {

    companion object {
        val service: StoreService get() = StoreServiceHolder.service
    }

    private object StoreServiceHolder {
        val service: StoreService = StoreRetrofit().retrofit.create(StoreService::class.java)
    }
}
