/*
 * Holds an agency's registration data and passes it between Android components through a Parcel.
 * The primary constructor takes eighteen nullable strings and two nullable photo URL lists.
 * writeToParcel writes them in that order, and the Parcel constructor reads them back in the same
 * order, so adding or moving a field means changing both together. Each list is written as a
 * presence flag, then its size, then its strings. The status and stores properties sit outside the
 * constructor and are not parceled, so the status helpers see an empty status on a copy rebuilt
 * from a Parcel.
 */
package com.torlenor.sxgphone.store.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.store.R

@SuppressLint("ParcelCreator") // 添加这个注释来禁用Parcelable生成警告
class AgencyInfo(
    var agencyCode: String? = "",
    var name: String? = "",
    var businessLicense: String? = "",
    var corporation: String? = "",
    var corporationIdNo: String? = "",
    var administrator: String? = "",
    var administratorIdNo: String? = "",
    var businessLicencePhotoUrl: String? = "",
    var authorizationFilePhotoUrl: String? = "",
    var corporationPhone: String? = "",
    var corporationIdCardFaceUrl: String? = "",
    var corporationIdCardBackUrl: String? = "",
    var administratorCode: String? = "",
    var clerkIdCardPhotoUrl: String? = "",
    var clerkIdCardPhotoBackUrl: String? = "",
    var channelCode: String? = "",
    var channelName: String? = "",
    var remark: String? = "",
    var cmccProtocolPhotos: ArrayList<String>? = arrayListOf(),
    var leaseCertificatePhotos: ArrayList<String>? = arrayListOf()
) : Parcelable{
    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; the reads must follow the exact
     * write order because Parcel values carry no names.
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
        with(parcel){
            // A zero flag means the list was null when written, so null is returned and no size is
            // read.
            val notNull = readInt()!=0
            var cmccProtocolPhotos : ArrayList<String>? =null
            if (notNull){
                cmccProtocolPhotos=ArrayList()
                // Counts down from the written size; for a list of two URLs the parcel holds 1, 2
                // and then two strings, and this loop reads both strings.
                var size = readInt()
                while (size!=0){
                    cmccProtocolPhotos.add(readString()!!)
                    size--
                }
            }
            cmccProtocolPhotos
        },
        with(parcel){
            // Uses the same flag, size and strings layout as the first list, and is read second
            // because it was written second.
            val notNull = readInt()!=0
            var leaseCertificatePhotos : ArrayList<String>? =null
            if (notNull){
                leaseCertificatePhotos=ArrayList()
                var size = readInt()
                while (size!=0){
                    leaseCertificatePhotos.add(readString()!!)
                    size--
                }
            }
            leaseCertificatePhotos
        }
    )




    /**
     * Set after construction and never written to the Parcel; status holds the code that
     * getStatusTip and canModify match against.
     */
    var status: String?=""
    var stores: ArrayList<StoreInfo> = arrayListOf()



    /**
     * Maps the status code to a localized label through the application context; a null, empty or
     * unlisted code gives the unknown label.
     */
    fun getStatusTip():String{
        return when(status){
            "600"->BaseApplication.app.getString(R.string.merchantinfo_str_status_wait_complete)//待完善
            "60"->BaseApplication.app.getString(R.string.merchantinfo_str_status_wait_verify)//待审核
            "601"->BaseApplication.app.getString(R.string.merchantinfo_str_status_is_verifying)//审核中
            "602"->BaseApplication.app.getString(R.string.merchantinfo_str_status_normal)//正常
            "603"->BaseApplication.app.getString(R.string.merchantinfo_str_status_verify_return)//审核退回
            "604"->BaseApplication.app.getString(R.string.merchantinfo_str_status_closed)//关闭
            else->BaseApplication.app.getString(R.string.merchantinfo_str_status_unknown)
        }
    }

    /**
     * True only for the codes 600, 60 and 603; a null or empty status returns false.
     */
    fun canModify():Boolean{
        return status in arrayOf("600","60","603")
    }

    /**
     * Writes the eighteen strings in constructor order, then each list; a null string goes through
     * writeString as null and is read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(agencyCode)
            writeString(name)
            writeString(businessLicense)
            writeString(corporation)
            writeString(corporationIdNo)
            writeString(administrator)
            writeString(administratorIdNo)
            writeString(businessLicencePhotoUrl)
            writeString(authorizationFilePhotoUrl)
            writeString(corporationPhone)
            writeString(corporationIdCardFaceUrl)
            writeString(corporationIdCardBackUrl)
            writeString(administratorCode)
            writeString(clerkIdCardPhotoUrl)
            writeString(clerkIdCardPhotoBackUrl)
            writeString(channelCode)
            writeString(channelName)
            writeString(remark)


            // Writes flag 1 with the size and elements when the list exists, and flag 0 alone when
            // it is null, matching the reader's two branches.
            if (cmccProtocolPhotos!=null){
                writeInt(1)
                writeInt(cmccProtocolPhotos!!.size)
                cmccProtocolPhotos!!.forEach {
                    writeString(it)
                }
            }else{
                writeInt(0)
            }


            if (leaseCertificatePhotos!=null){
                writeInt(1)
                writeInt(leaseCertificatePhotos!!.size)
                leaseCertificatePhotos!!.forEach {
                    writeString(it)
                }
            }else{
                writeInt(0)
            }


        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creator that the framework uses to rebuild instances and to allocate typed
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<AgencyInfo> {
        override fun createFromParcel(parcel: Parcel): AgencyInfo {
            return AgencyInfo(parcel)
        }

        override fun newArray(size: Int): Array<AgencyInfo?> {
            return arrayOfNulls(size)
        }
    }
}
