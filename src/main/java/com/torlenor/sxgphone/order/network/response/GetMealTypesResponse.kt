/*
 * Holds a list of meal-type entries plus one single entry, and writes both into an Android Parcel
 * so they can be passed between components. writeToParcel puts each nullable part behind an int
 * flag (1 present, 0 null), and puts the list's size ahead of its items. createFromParcel reads
 * the same sequence back in the same order and hands each entry to MealTypeInfo.CREATOR. Any
 * change to the write order must be mirrored in the read order, or every later value is read into
 * the wrong place.
 */
package com.torlenor.sxgphone.order.network.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class GetMealTypesResponse(
    var result: ArrayList<MealTypeInfo>? = ArrayList(),
    var mealInfo: MealTypeInfo? = null
): Parcelable {
    @SuppressLint("ParcelCreator")
    class MealTypeInfo(
        var name:String? = "",
        var amount:String? = "",
        var terms:String? = "",
        var heigestSubsidy:String? = "",
        var lowestSubsidy:String? = "",
        var fundPartyId:String? = "",
        var packageCode:String? = "",
        var type:String? = "",
        var discountAmount:String? = ""
    ): Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the nine strings in constructor order, and createFromParcel reads them back
         * purely by position, so both lists must change together; Parcel.writeString accepts null
         * and readString returns it, so null fields survive the round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(amount)
            parcel.writeString(terms)
            parcel.writeString(heigestSubsidy)
            parcel.writeString(lowestSubsidy)
            parcel.writeString(fundPartyId)
            parcel.writeString(packageCode)
            parcel.writeString(type)
            parcel.writeString(discountAmount)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MealTypeInfo> = object : Parcelable.Creator<MealTypeInfo> {
                override fun createFromParcel(parcel: Parcel):MealTypeInfo {
                    return MealTypeInfo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }
                override fun newArray(size: Int): Array<MealTypeInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Example: a two-entry list writes 1, then 2, then 18 strings; a null list writes only 0,
        // so the reader can tell null apart from empty.
        if (result!= null){
            parcel.writeInt(1)
            parcel.writeInt(result!!.size)
            result!!.forEach { it.writeToParcel(parcel, 0) }
        }else{
            parcel.writeInt(0)
        }

        // The flag for mealInfo comes only after the whole list, matching the order in which
        // createFromParcel reads it.
        if (mealInfo!= null){
            parcel.writeInt(1)
            mealInfo!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetMealTypesResponse> = object : Parcelable.Creator<GetMealTypesResponse> {
            override fun createFromParcel(parcel: Parcel):GetMealTypesResponse {
                val result = if (parcel.readInt()!=0) {
                    var targetSize = parcel.readInt()
                    ArrayList<MealTypeInfo>(targetSize).apply {
                        // Counts targetSize down to zero and reads one entry per step; a stored
                        // size of 0 yields an empty list rather than null, preserving the
                        // distinction the writer made.
                        while (targetSize!=0) {
                            add(MealTypeInfo.CREATOR.createFromParcel(parcel))
                            targetSize--
                        }
                    }
                } else {
                    null
                }

                val  mealInfo = if (parcel.readInt()!=0) {
                    MealTypeInfo.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                return GetMealTypesResponse(result, mealInfo)
            }
            override fun newArray(size: Int): Array<GetMealTypesResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
