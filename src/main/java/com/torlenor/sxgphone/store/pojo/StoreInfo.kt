/*
 * Carries a store's profile, address and bank-account details as nullable strings. It also
 * computes display text for the bank account type, the bank location and the sync status from app
 * resources. Parceling writes all 22 fields in declaration order, and the Parcel constructor reads
 * 22 strings back in the same order. Adding or moving a field means editing both at the matching
 * position. accountPermissionPhotoUrl has no default, so any direct call to the primary
 * constructor must pass it.
 */
package com.torlenor.sxgphone.store.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.store.R

/**
 * 描述：店铺首页信息
 *
 */
@SuppressLint("ParcelCreator")
class StoreInfo(
    var storeCode: String? = "" ,  // 店铺ID
    var name: String? = "",// 店铺名
    var agencyCode: String? = "",// 所属代理商
    var province: String? = "",// 店铺省
    var city: String? = "",// 店铺市
    var district: String? = "",// 店铺区
    var detail: String? = "",// 详细地址
    var createTime: String? = "",// 注册日期
    var bankAccountType: String? = "",// 账户类型 1-对公 2-对私
    var bankCode: String? = "",// 银行卡编号
    var bankName: String? = "",// 银行卡名称
    var bankAccountName: String? = "",// 银行账户名
    var bankAccount: String? = "",// 银行账号
    var bankDeposit: String? = "",// 开户行
    var bankDepositCode: String? = "",// 开户行联行号
    var bankClearCode: String? = "",// 开户行支行行号
    var accountPermissionPhotoUrl: String?,// 开户许可证
    var bossChannelCode: String? = "",// 线上处理中心编码
    var bankProvince: String? = "",// 银行卡省
    var bankCity: String? = "",// 银行卡市
    var storeCreditAmount: String? = "",// 可提现余额
    var storeSyncStatus: String? = ""// 店铺上游同步状态 0(待审核)，1（审核中），2（审核成功），3（审核失败）,50(未完善审核信息
)  :Parcelable{

    /**
     * The getter recomputes the value from bankAccountType on every read instead of returning the
     * stored field. "1" gives the public-account label; anything else, including null or "2",
     * gives the personal label.
     */
    var mBankTypeTip:String = ""
    get() {
       return if(bankAccountType == "1") BaseApplication.app.getString(R.string.store_bankaccount_type_public) else
                BaseApplication.app.getString(R.string.store_bankaccount_type_personal)
    }

    /**
     * If either bankProvince or bankCity is null or blank, this returns the prompt string for
     * supplementing the bank address. Otherwise it joins the two with no separator, so province
     * "A" and city "B" give "AB".
     */
    var bankDetailAddress:String = ""
        get() {
            return if(bankProvince.isNullOrBlank() || bankCity.isNullOrBlank()) BaseApplication.app.getString(R.string.merchantinfo_str_bankaddress_supplement) else
                bankProvince + bankCity
        }

    /**
     * Works like the clerk status mapping but also accepts "50". Null or any unlisted code, such
     * as "4", returns an empty string.
     */
    fun getStatusTip(): String{
        return  when(storeSyncStatus){
            "0" -> BaseApplication.app.getString(R.string.storelist_str_waiting_verify)
            "1" -> BaseApplication.app.getString(R.string.storelist_str_is_verifying)
            "2" -> BaseApplication.app.getString(R.string.storelist_str_verify_success)
            "3" -> BaseApplication.app.getString(R.string.storelist_str_verify_failed)
            "50" -> BaseApplication.app.getString(R.string.storelist_str_not_complete)
            else -> ""
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreInfo> = object : Parcelable.Creator<StoreInfo> {
            override fun createFromParcel(parcel: Parcel): StoreInfo {
                return StoreInfo(parcel)
            }

            override fun newArray(size: Int): Array<StoreInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The 22 reads map positionally onto the primary constructor parameters, so their order must
     * match writeToParcel exactly. For example, the ninth string read becomes bankAccountType.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Every field is written with writeString, which keeps nulls, so a null field comes back as
     * null rather than as an empty string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storeCode)
        parcel.writeString(name)
        parcel.writeString(agencyCode)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(detail)
        parcel.writeString(createTime)
        parcel.writeString(bankAccountType)
        parcel.writeString(bankCode)
        parcel.writeString(bankName)
        parcel.writeString(bankAccountName)
        parcel.writeString(bankAccount)
        parcel.writeString(bankDeposit)
        parcel.writeString(bankDepositCode)
        parcel.writeString(bankClearCode)
        parcel.writeString(accountPermissionPhotoUrl)
        parcel.writeString(bossChannelCode)
        parcel.writeString(bankProvince)
        parcel.writeString(bankCity)
        parcel.writeString(storeCreditAmount)
        parcel.writeString(storeSyncStatus)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
