/*
 * Carries one order's identifiers, status, timestamps, customer and bank-card details, photo URLs,
 * device and loan-plan fields, and its protocols list. Parceling writes the whole object as one
 * JSON string through BaseApplication.gson, and createFromParcel reads that string back with the
 * same instance, so both sides depend on that one Gson configuration.
 */
package com.torlenor.sxgphone.order.pojo

import android.os.Parcel
import android.os.Parcelable
import com.torlenor.sxgphone.common.BaseApplication

class OrderDetail : Parcelable {
    var id: Int = 0
    var refId: String = ""
    var clerkCode: String? = null
    var status: String? = null
    var createTime: String? = null
    var auditTime: String? = null
    var returnTime: String? = null
    var customerName: String? = null
    var customerCertNo: String? = null
    var customerHomeAddress: String? = null
    var customerGender: String? = null
    var customerNation: String? = null
    var customerPhone: String? = null
    var customerBankAccount: String? = null
    var customerBankName: String? = null
    var bankCardType: String? = null
    var customerIdCardFaceUrl: String? = null
    var customerIdCardBackUrl: String? = null
    var bankCardPhotoUrl: String? = null
    var faceppUrl: String? = null
    var noticePhotoUrl: String? = null
    var deviceId: String? = null
    var deviceType: String? = null
    var deviceName: String? = null
    var phoneModel: String? = null
    var commodityPrice: String? = null
    var loanAmount: String? = null
    var fundPlanId: String? = null
    var fundPlanInfo: String? = null
    var fundPlanType: String? = null
    var fundPlanTerms: String? = null
    var fundPlanPackage: String? = null
    var payEveryMonth: String? = null
    var protocols: List<String>? = null
    var mobileTerminal: String? = null
    var contractPhone: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(BaseApplication.gson.toJson(this))
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<OrderDetail> {
        /**
         * Fields absent from the JSON keep their declared defaults, such as id 0 and refId empty.
         */
        override fun createFromParcel(source: Parcel): OrderDetail = BaseApplication.gson.fromJson(source.readString(), OrderDetail::class.java)
        override fun newArray(size: Int) = arrayOfNulls<OrderDetail>(size)
    }
}
