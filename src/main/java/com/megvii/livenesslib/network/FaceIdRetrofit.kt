/*
 * Exposes a single FaceIdService built from the factory's Retrofit instance. The holder object
 * delays creating it until first access.
 */
package com.megvii.livenesslib.network

import com.torlenor.sxgphone.common.network.BaseRetrofitFactory

class FaceIdRetrofit: BaseRetrofitFactory() {

    companion object {
        val service: FaceIdService
            get() = Holder.service
    }

    private object Holder {
        val service: FaceIdService  = FaceIdRetrofit().retrofit.create(FaceIdService::class.java)!!
    }

}
