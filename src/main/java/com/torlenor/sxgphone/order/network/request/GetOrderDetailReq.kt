package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 获取订单详情
 */
class GetOrderDetailReq(
    internal var refId: String = ""
) : BaseRequest()
