package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 申请退货 接口
 */
class ApplyReturnReq(internal var refId: String) : BaseRequest() {
}
