/*
 * Carries a bank card's holder name, card number and bank name between Android components as a
 * Parcelable. The three strings are written and read back in one fixed order, and both halves must
 * keep that order in step.
 */
package com.megvii.livenesslib.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class BankCardNavParcelable(
    var name: String? = "", var cardno: String? = "",
    var bankName: String? = ""
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(cardno)
        dest.writeString(bankName)
    }

    companion object CREATOR : Parcelable.Creator<BankCardNavParcelable> {
        override fun createFromParcel(parcel: Parcel): BankCardNavParcelable {
            // The strings are read in the order writeToParcel wrote them: name, card number, bank
            // name. Reordering either side would silently swap the fields.
            return BankCardNavParcelable(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<BankCardNavParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
