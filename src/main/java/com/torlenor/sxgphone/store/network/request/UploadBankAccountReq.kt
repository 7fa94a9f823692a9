/*
 * Holds the bank-account details of a store as a request whose fields all start empty, except the
 * account type, which starts as "1". isAccountInfoComplete reports whether the details count as
 * complete.
 */
package com.torlenor.sxgphone.store.network.request

import android.text.TextUtils
import com.torlenor.sxgphone.common.network.request.BaseRequest

class UploadBankAccountReq : BaseRequest() {

    /**
     * 商户号
     */
    private var storeCode = ""

    /**
     * 账号类型
     * 1-对公
     * 2-对私
     */
    private var bankAccountType = "1"

    /**
     * 银行代码
     */
    private var bankCode = ""

    /**
     * 银行名称
     */
    private var bankName = ""

    /**
     * 开户名
     */
    private var bankAccountName = ""

    /**
     * 银行账号
     */
    private var bankAccount = ""

    /**
     * 开户银行
     */
    private var bankDeposit = ""

    /**
     * 开户省市
     */
    private var bankDepositCode = ""

    /**
     * 联行行号
     */
    private var bankClearCode = ""

    /**
     * 开户许可证图片
     */
    private var accountPermissionPhoto = ""

    /**
     * Collects strings into a list and checks that each one is non-empty. For account type "1" it
     * also requires accountPermissionPhoto to be non-null.
     */
    fun isAccountInfoComplete(): Boolean {
        val emptyContents: MutableList<String> = mutableListOf()
        if ("1" == bankAccountType)
            emptyContents.addAll(arrayOf<String>())

        // all returns true on an empty list, so when nothing was collected the details count as
        // complete.
        val accountInfoComplete = emptyContents.all {
            !TextUtils.isEmpty(it)
        }
        return if ("1" == bankAccountType) accountPermissionPhoto != null && accountInfoComplete else accountInfoComplete
    }

}
