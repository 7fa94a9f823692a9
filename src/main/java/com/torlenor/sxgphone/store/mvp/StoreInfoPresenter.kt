/*
 * Turns a StoreInfo into store and bank-account requests, sends them through StoreNetwork and
 * finishes the host Activity when the server reports success. buildCreateStoreReq records the
 * StoreInfo's storeCode, and createStore later reads it to choose between modifying a store and
 * adding one, so on one presenter the build call must come first. A request that fails its own
 * completeness check is dropped here without a network call or a message.
 */
package com.torlenor.sxgphone.store.mvp

import android.app.Activity
import android.text.TextUtils
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.CreateStoreReq
import com.torlenor.sxgphone.store.network.request.UploadAccountReq
import com.torlenor.sxgphone.store.pojo.StoreInfo

/**
 * 创建门店presenter
 */
class StoreInfoPresenter(private val context: Activity) {

    /**
     * Null until buildCreateStoreReq sees a non-null StoreInfo; createStore treats null or empty
     * as a new store.
     */
    private var storeCode: String? = null

    /**
     * 构造CreateStoreReq对象
     */

    fun buildCreateStoreReq(storeInfo: StoreInfo?, agencyCode: String?): CreateStoreReq {
        val req = CreateStoreReq()
        req.agencyCode = agencyCode
        // A null storeInfo keeps whatever storeCode an earlier call recorded.
        storeInfo?.let {
            storeCode = it.storeCode
        }
        return req
    }

    fun createStore(req: CreateStoreReq?) {
        req?.let {
            if(it.isInfoComplete()) {
                // For example, storeCode "S01" sends the request to store/modify, while null or ""
                // sends it to store/addStore/app.
                StoreNetwork.createStore(it, !TextUtils.isEmpty(storeCode), object : BaseResponseObserver(context){
                    override fun onSuccess(response: BaseResponse<*>) {
                        this@StoreInfoPresenter.context.finish()
                    }
                })
            }
        }
    }

    /**
     * 构造UploadAccountReq对象
     */
    fun buildUploadAccountReq(storeInfo: StoreInfo) : UploadAccountReq {
        val req = UploadAccountReq()
        req.storeCode = storeInfo.storeCode
        req.bankAccountType = storeInfo.bankAccountType
        req.bankCode = storeInfo.bankCode
        req.bankName = storeInfo.bankName
        req.bankAccountName = storeInfo.bankAccountName
        req.bankAccount = storeInfo.bankAccount
        req.bankDeposit = storeInfo.bankDeposit
        req.bankDepositCode = storeInfo.bankDepositCode
        req.bankClearCode = storeInfo.bankClearCode
        req.bankCity = storeInfo.bankCity
        req.bankProvince = storeInfo.bankProvince
        // Only an exact "1" marks a company account; null or any other value gives false.
        req.isCompanyBankAccount = storeInfo.bankAccountType == "1"
        req.bossChannelCode = storeInfo.bossChannelCode
        return req
    }

    fun uploadAccount(req: UploadAccountReq?) {
       req?.let {
           // Incomplete account data leaves the screen open with no feedback from this method.
           if (req.isAccountInfoComplete()) {
               StoreNetwork.uploadAccount(req, object : BaseResponseObserver(context){
                   override fun onSuccess(response: BaseResponse<*>) {
                       context.showToastById(R.string.storeinfo_str_banckaccount_modifyok)
                       this@StoreInfoPresenter.context.finish()
                   }
               })
           }
       }
    }
}
