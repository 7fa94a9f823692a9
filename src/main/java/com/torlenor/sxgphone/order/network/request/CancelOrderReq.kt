package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 申请取消订单 接口
 */
class CancelOrderReq(private val refId: String = "") : BaseRequest() {
}
