/*
 * Collects a store's bank account details and an optional photo for upload, and checks them before
 * sending. isAccountInfoComplete walks required text fields beside a parallel list of hint string
 * ids, shows a toast naming the first blank one and returns false; account type "1" adds more
 * requirements. Set the fields first and submit only on true.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.store.R
import java.io.File

class UploadAccountReq : BaseRequest() {
    /** 门店code */
    var storeCode: String? = ""
    /** 账户类型 */
    var bankAccountType: String? = ""

    /** 开户行全称*/
    var bankName: String? = ""
    /** 开户支行全称号*/
    var bankCode: String? = ""
    /** 开户人姓名*/
    var bankDeposit: String? = ""
    /** 开户人证件号*/
    var bankDepositCode: String? = ""
    /** 清算行号*/
    var bankClearCode: String? = ""

    /** 账户名称*/
    var bankAccountName: String? = ""

    /** 银行账号*/
    var bankAccount: String? = ""
    /** 开户行省份*/
    var bankProvince: String? = ""
    /** 开户行城市*/
    var bankCity: String? = ""
    /** 是否对公账户 */
    var isCompanyBankAccount: Boolean = true
    /** 渠道号*/
    var bossChannelCode: String? = ""

    /** 开户行资质照片 */
    var accountPermissionPhoto: File? = null

    /**
     * 校验填写的账户信息是否完整
     */
    fun isAccountInfoComplete(): Boolean {
        //中文输入，所有账户都需要
        val sInputList = arrayListOf<String?>(bankAccount, bankProvince, bankCity)
        // 中文输入提示
        val sInputHintRes = arrayListOf<Int>(R.string.store_str_bankAccount, R.string.store_str_bankProvince, R.string.store_str_bankCity)
        // Appending to both lists together keeps each value at the same index as its hint.
        if ("1" == bankAccountType) {
            sInputList.addAll(arrayOf(bankDeposit))
            sInputHintRes.addAll(arrayOf(R.string.store_str_bankDeposit))
        }
        // Stops at the first blank or null value; e.g. a blank bankProvince sits at index 1, so
        // the toast uses the bankProvince hint.
        for (idx in 0 until sInputList.size) {
            if (sInputList[idx].isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_input_null_hint) + BaseApplication.app.getString(sInputHintRes[idx]))
                return false
            }
        }
        // For type "1", bankDepositCode must be exactly 12 characters; null or, say, 11 characters
        // shows the invalid-code toast and returns false.
        if ("1" == bankAccountType && (bankDepositCode == null || bankDepositCode?.length != 12)) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.store_str_bankDepositCode_invalid))
            return false
        }
        return true
    }

}
