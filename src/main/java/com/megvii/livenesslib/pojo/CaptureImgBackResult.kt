/*
 * Bundles the outcome of a capture screen into a Parcel: a photo type code, the image path, and
 * optional ID card or bank card details. Each optional part is preceded by an int flag, 1 when
 * present and 0 when null. The reader uses that flag to decide whether to call the matching
 * creator or to leave the field null.
 */
package com.megvii.livenesslib.pojo

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class CaptureImgBackResult(
    var photoType: Int,
    var imgPath: String? = "",
    var idcardResult: IdcardNavParcelable? = null,
    var bankcardResult: BankCardNavParcelable? = null
) :
    Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(photoType)
        dest.writeString(imgPath)
        if (idcardResult != null) {
            dest.writeInt(1)
            // The nested object writes its strings straight into the same parcel, with no length
            // or marker of its own around them.
            idcardResult!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (bankcardResult != null) {
            dest.writeInt(1)
            bankcardResult!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CaptureImgBackResult> {
        override fun createFromParcel(parcel: Parcel): CaptureImgBackResult {
            // Kotlin evaluates the arguments left to right, which matches the write order: type,
            // path, ID card flag and body, then bank card flag and body.
            return CaptureImgBackResult(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else IdcardNavParcelable.CREATOR
                    .createFromParcel(parcel),
                if (parcel.readInt() == 0) null else BankCardNavParcelable.CREATOR
                    .createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CaptureImgBackResult?> {
            return arrayOfNulls(size)
        }
    }
}
