package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 订单列表请求参数
 */
class GetOrderListReq(
    private val status: String = "",
    private val lastRecordId: Int = 0,
    private val pageSize: Int = 10,
) : BaseRequest()
