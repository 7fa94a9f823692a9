package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 更新订单失败请求参数
 */
class UpdateOrdersToFailReq (
    private var phone: String = ""
) : BaseRequest() {

}
