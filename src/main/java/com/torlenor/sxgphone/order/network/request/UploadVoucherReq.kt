/*
 * Request fields for uploading voucher data: an order reference, a notice image, up to five
 * protocol images, a device identifier and a contract phone. initParamPics fills the protocol
 * slots after clearing them, and isInfoComplete checks the collected fields. That check stops at
 * the first missing item and shows a toast for it; whether the device identifier is checked
 * depends on ifmobileTerminalMust, so that flag has to be set before the check.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.order.R
import java.io.File

/**
 * 申请凭证信息上传
 */
class UploadVoucherReq(
    var refId: String? = null,
    var notice: File? = null,
    var protocol_1: File? = null,
    var protocol_2: File? = null,
    var protocol_3: File? = null,
    var protocol_4: File? = null,
    var protocol_5: File? = null,
    var mobileTerminal: String? = "",
    var contractPhone: String? = ""
) : BaseRequest() {
    /**
     * When true, isInfoComplete also requires mobileTerminal and validates it as an IMEI.
     */
    var ifmobileTerminalMust: Boolean = false

    fun isInfoComplete(): Boolean {
        if (notice?.exists() != true) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.ordervoucher_str_noticeimg_null))
            return false
        }
        // Passes if at least one of the five protocol files exists; it fails only when all are
        // missing.
        if (protocol_1?.exists() != true
            && protocol_2?.exists() != true
            && protocol_3?.exists() != true
            && protocol_4?.exists() != true
            && protocol_5?.exists() != true) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.ordervoucher_str_agreement_img_null))
            return false
        }
        if (contractPhone.isNullOrBlank()) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.ordervoucher_str_contract_phone_isnull))
            return false
        }
        if (ifmobileTerminalMust) {
            if (mobileTerminal.isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.ordervoucher_str_device_imei_hint))
                return false
            }
            return FormValidator.isValidPhone(contractPhone) && FormValidator.isValidImei(mobileTerminal)
        }
        return FormValidator.isValidPhone(contractPhone)
    }

    fun initParamPics(pics: List<File>) {
        resetProtocolImage()

        // Only the first five files are used; with three files, slots 4 and 5 stay null from the
        // reset.
        pics.forEachIndexed { index, file ->
            when (index) {
                0 -> protocol_1 = file
                1 -> protocol_2 = file
                2 -> protocol_3 = file
                3 -> protocol_4 = file
                4 -> protocol_5 = file
            }
        }
    }

    fun resetProtocolImage() {
        protocol_1 = null
        protocol_2 = null
        protocol_3 = null
        protocol_4 = null
        protocol_5 = null
    }
}
