/*
 * Holds one clerk's record as nullable strings plus a nullable Boolean manager flag, and lets
 * Android components pass it around as a Parcelable. writeToParcel writes the fields in
 * constructor order, and the Parcel constructor reads them back in that same order. The two must
 * therefore change together, or every later field is read into the wrong slot. getSyncStatusText
 * turns the sync status code into a localized label through the application context.
 */
package com.torlenor.sxgphone.store.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.store.R

@SuppressLint("ParcelCreator")
class SalesmanInfo(var clerkCode: String? = "",// 营业员编号
                             var isStoreManager: Boolean? = false,// 是否店长
                             var name: String? = "",// 营业员姓名
                             var phone: String? = "",// 营业员手机号
                             var status: String? = "",// 营业员状态
                             var certNo: String? = "" ,// 身份证号
                             var clerkCreditAmount: String? = "",// 授信额度
                             var clerkSyncStatus: String? = "",// 上游同步状态 暂定： 0-待审核  1-审核中 2 -审核成功  3-审核失败
                             var banStatus: String? = "",// 营业员提现情况
                             var unitType: String? = "",// 方案类型
                             var mobileTerminal: String? = "",// 销售乡镇
                             var startDate: String? = ""// 开始销售时间
                             ):Parcelable{


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SalesmanInfo> = object : Parcelable.Creator<SalesmanInfo> {
            override fun createFromParcel(parcel: Parcel): SalesmanInfo {
                return SalesmanInfo(parcel)
            }

            override fun newArray(size: Int): Array<SalesmanInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in exactly writeToParcel's order. For isStoreManager, the first int is a presence
     * marker: 0 yields null and no second int is read. Otherwise a second int follows, and any
     * nonzero value means true. For example, the ints 1, 0 give false, while a lone 0 gives null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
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
     * Only the codes "0" to "3" map to labels. Null or any other code, such as "4", returns an
     * empty string. BaseApplication.app must already be set when this is called.
     */
    fun getSyncStatusText(): String {
        return when (clerkSyncStatus) {
            "0" -> BaseApplication.app.getString(R.string.storelist_str_waiting_verify)
            "1" -> BaseApplication.app.getString(R.string.storelist_str_is_verifying)
            "2" -> BaseApplication.app.getString(R.string.storelist_str_verify_success)
            "3" -> BaseApplication.app.getString(R.string.storelist_str_verify_failed)
            else -> ""
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clerkCode)
        // The marker int lets null survive the round trip, since a Boolean alone could not encode
        // it; the Parcel constructor relies on this 1-then-value or 0-only layout.
        if (isStoreManager != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isStoreManager == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(status)
        parcel.writeString(certNo)
        parcel.writeString(clerkCreditAmount)
        parcel.writeString(clerkSyncStatus)
        parcel.writeString(banStatus)
        parcel.writeString(unitType)
        parcel.writeString(mobileTerminal)
        parcel.writeString(startDate)
    }

    override fun describeContents(): Int {
        return 0
    }
}
