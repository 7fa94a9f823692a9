/*
 * Form data shared by order creation and editing: customer, bank card, device and loan fields,
 * plus image files. When refId is blank, isInfoComplete first requires the three card photos to
 * exist on disk. It then requires fourteen text fields, stopping at the first gap with a toast
 * that names it. Only when everything is present does it return FormValidator.isValidPhone on
 * customerPhone, and that last check shows no toast of its own.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.order.R

import java.io.File

/**
 * 说明 创建订单、编辑订单 请求参数
 *
 * */

class CreateOrderReq : BaseRequest() {
    /**
     * A null or blank refId is what makes isInfoComplete demand the photo files.
     */
    var refId: String? = null // 订单号（可选）
    var storeCode: String? =""
    var customerName: String? = ""
    var certNo: String? = ""
    var homeAddress: String? = ""
    var gender: String? = ""
    var nation: String? = ""
    var customerPhone: String? = ""
    var bankAccount: String? = ""
    var bankName: String? = ""
    var bankCardType: String? = "debit"//银行账户类型，默认 debit
    var deviceId: String? = ""
    var deviceType: String? = ""
    var phoneModel: String? = ""
    var deviceName: String? = ""
    var commodityPrice: String? = ""
    var loanAmount: String? = ""
    var fundPlanId: String? = "" // 授信方案Id
    var id_card_front: File? = null
    var id_card_back: File? = null
    var bank_card_front: File? = null
    var facepp: File? = null

    /**
     * 校验必需的文件和字段，缺失时提示并返回 false
     * 无订单号时还需校验身份证正反面和银行卡照片
     */

fun isInfoComplete(): Boolean {
    if (refId.isNullOrBlank()) {
        // Files and messages are paired by index, so the two arrays must keep the same order and
        // length; a shorter message array would throw on get(i).
        val inputs = arrayOf(id_card_front, id_card_back, bank_card_front)
        val errorMessages = arrayOf(
            R.string.create_order_str_idcard_right_img,
            R.string.create_order_str_idcard_back_img,
            R.string.create_order_str_bankcard_img
        )

        inputs.forEachIndexed { i, file ->
            val element = errorMessages.get(i)

            // A file that was set but later deleted counts as missing. Because forEachIndexed is
            // inline, the return leaves isInfoComplete itself, so later files and all text fields
            // go unchecked.
            if (file == null || !file.exists()) {
                BaseApplication.getInstance().showToast(
                    BaseApplication.getInstance()
                        .getString(R.string.submit_file_null_hint) +
                        BaseApplication.getInstance().getString(element)
                )
                return false
            }
        }
    }


    val inputs = arrayOf(
        customerName,
        certNo,
        customerPhone,
        nation, gender, homeAddress,
        bankAccount,
        bankName, deviceType, phoneModel,
        deviceName, commodityPrice, fundPlanId, loanAmount
    )
    val errorMessages = arrayOf(
        R.string.create_order_str_idcard_name,
        R.string.create_order_str_idcard_idno,
        R.string.create_order_str_customer_phone,
        R.string.idcardresult_str_nation,
        R.string.idcardresult_str_gender,
        R.string.idcardresult_str_address,
        R.string.create_order_str_bankcard_no,
        R.string.create_order_str_bankcard_name,
        R.string.crreate_order_str_device_group,
        R.string.crreate_order_str_device_brand,
        R.string.create_order_str_device_name,
        R.string.create_order_str_goods_price,
        R.string.create_order_str_package_select,
        R.string.create_order_str_amountloan
    )
    inputs.forEachIndexed { i, str ->
        val element = errorMessages.get(i)
        // Whitespace counts as empty. For example, customerName = " " shows the
        // submit_input_null_hint text plus the name label and returns false before certNo is
        // looked at.
        if (str.isNullOrBlank()) {
            BaseApplication.getInstance().showToast(
                BaseApplication.getInstance()
                    .getString(R.string.submit_input_null_hint) +
                        BaseApplication.getInstance().getString(element)
            )
            return false
        }
    }
    // 手机号校验

    return FormValidator.isValidPhone(customerPhone)
}

}
