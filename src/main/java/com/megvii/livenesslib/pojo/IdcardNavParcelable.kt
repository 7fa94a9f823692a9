/*
 * Holds the text fields read from an ID card and makes them parcelable, writing and reading all
 * six strings in one fixed order. isInfoComplete reports whether the required fields carry any
 * text.
 */
package com.megvii.livenesslib.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class IdcardNavParcelable(
    var name: String? = "",
    var idcardNo: String? = "",
    var address: String? = "",
    var gender: String? = "",
    var nation: String? = "",
    var birthday: String? = ""
) :
    Parcelable {

    /**
     * Birthday is not checked. Any of the other five being null, empty or whitespace-only gives
     * false; for example, a blank address fails even when every other field is set.
     */
    fun isInfoComplete(): Boolean {
        for (i in arrayOf<String?>(name, idcardNo, address, gender, nation)) {
            if (i.isNullOrBlank()) {
               return false
            }
        }
        return true
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(idcardNo)
        dest.writeString(address)
        dest.writeString(gender)
        dest.writeString(nation)
        dest.writeString(birthday)
    }

    companion object CREATOR : Parcelable.Creator<IdcardNavParcelable> {
        override fun createFromParcel(parcel: Parcel): IdcardNavParcelable {
            // The six reads fill the constructor in write order: name, number, address, gender,
            // nation, birthday.
            return IdcardNavParcelable(
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<IdcardNavParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
