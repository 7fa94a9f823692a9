/*
 * Hands out one OrderService, built from the retrofit of a new OrderRetrofit only when the
 * companion's service is first read.
 */
package com.torlenor.sxgphone.order.network

import com.torlenor.sxgphone.common.network.BaseRetrofitFactory

class OrderRetrofit : BaseRetrofitFactory() {

    // 延迟创建 OrderService，首次访问时初始化
    private object ServiceHolder {
        val service: OrderService = OrderRetrofit().retrofit.create(OrderService::class.java)!!
    }

    companion object {
        val service: OrderService
            get() = ServiceHolder.service
    }
}
