/*
 * Carries the order refId for manual review; refId starts empty, not null.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 转人工审核 接口
 */
class AudioTranManualVerifyReq : BaseRequest() {
    var refId: String? = ""


}
