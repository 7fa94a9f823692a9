/*
 * Carries one agency, with its licence, legal representative, administrator, channel and status
 * strings, plus its stores. It can be passed between Android components as a Parcelable.
 * writeToParcel writes the fifteen constructor strings in a fixed order, and CREATOR reads them
 * back positionally in that same order, so adding, removing or reordering a field needs the same
 * change in both places.
 */
package com.torlenor.sxgphone.store.network.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.sxgphone.store.pojo.StoreInfo

/**
 * The lint check for a Parcel creator is suppressed here; the companion object named CREATOR below
 * fills that role.
 */
@SuppressLint("ParcelCreator")
class AgencyListResponse(
    var agencyCode: String? = "",
    var name: String? = "",
    var businessLicense: String? = "",
    var businessLicencePhotoUrl: String? = "",
    var authorizationFilePhotoUrl: String? = "",
    var corporation: String? = "",
    var corporationIdNo: String? = "",
    var corporationPhone: String? = "",
    var corporationIdCardFaceUrl: String? = "",
    // 后台管理员
    var administratorName: String? = "",
    var administratorCertNo: String? = "",
    var administratorCode: String? = "",
    var channelCode: String? = "",
    var channelName: String? = "",
    var status: String? = ""
) : Parcelable {

    /**
     * These are declared outside the constructor and are never written to the parcel, so an object
     * rebuilt by createFromParcel has an empty remark and no stores.
     */
    var remark: String? = ""
    var stores: MutableList<StoreInfo> = mutableListOf()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(agencyCode)
            writeString(name)
            writeString(businessLicense)
            writeString(businessLicencePhotoUrl)
            writeString(authorizationFilePhotoUrl)
            writeString(corporation)
            writeString(corporationIdNo)
            writeString(corporationPhone)
            writeString(corporationIdCardFaceUrl)
            writeString(administratorName)
            writeString(administratorCertNo)
            writeString(administratorCode)
            writeString(channelCode)
            writeString(channelName)
            writeString(status)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because it is a companion named CREATOR, Kotlin exposes it as the static CREATOR field that
     * Android looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AgencyListResponse> {
        override fun createFromParcel(parcel: Parcel): AgencyListResponse {
            return parcel.run {
                // Each readString fills the next constructor parameter, which must match the order
                // of the writes in writeToParcel.
                AgencyListResponse(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<AgencyListResponse?> {
            return arrayOfNulls(size)
        }
    }

}
