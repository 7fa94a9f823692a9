/*
 * Gives callers one AppService built from the base Retrofit factory, so every caller gets the same
 * instance.
 */
package com.torlenor.sxgphone.network

import com.torlenor.sxgphone.common.network.BaseRetrofitFactory

class AppRetrofit : BaseRetrofitFactory() {
    companion object {
        fun getService(): AppService {
            return AppRetrofitHolder.getService()
        }
    }

    private object AppRetrofitHolder {
        /**
         * Created once, when the holder object is first touched.
         */
        private val appService = AppRetrofit().getRetrofit().create(AppService::class.java)!!
        fun getService(): AppService {
            return appService
        }
    }
}
