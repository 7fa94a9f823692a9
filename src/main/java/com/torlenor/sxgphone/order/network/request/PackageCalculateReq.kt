package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 获取套餐信息请求参数
 */
class PackageCalculateReq(val packageCode: String, val loanAmount: String) : BaseRequest()
