package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 订单列表请求参数
 */
class GetOrderListReq(
    private val status: String = "",
    private val lastRecordId: Int = NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID,
    private val pageSize: Int = NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE,
) : BaseRequest()
