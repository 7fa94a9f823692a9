/*
 * Carries four business licence text fields between Android components through a Parcel.
 * writeToParcel writes them in declaration order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.torlenor.sxgphone.store.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator") // 添加这个注释来禁用Parcelable生成警告
class BusinessLicenseInfo(
    var businessName: String = "",
    var businessCode: String = "",
    var corporationName: String = "",
    var businessType: String = ""
) : Parcelable {
    /**
     * Each read is asserted non-null, which holds for parcels from writeToParcel because all four
     * properties are non-null strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(businessName)
        parcel.writeString(businessCode)
        parcel.writeString(corporationName)
        parcel.writeString(businessType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessLicenseInfo> {
        override fun createFromParcel(parcel: Parcel): BusinessLicenseInfo {
            return BusinessLicenseInfo(parcel)
        }

        override fun newArray(size: Int): Array<BusinessLicenseInfo?> {
            return arrayOfNulls(size)
        }
    }
}
