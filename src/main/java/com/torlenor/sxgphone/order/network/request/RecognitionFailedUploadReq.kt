/*
 * Carries a certificate number; setCertNo stores null as an empty string, though the constructor
 * accepts null.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 * 更新订单为三方人脸识别失败
 */
class RecognitionFailedUploadReq(
    private var certNo: String?
) : BaseRequest() {
    fun setCertNo(value: String?) {
        certNo = value ?: ""
    }
}
