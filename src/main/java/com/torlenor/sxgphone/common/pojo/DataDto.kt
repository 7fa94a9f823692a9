/*
 * Carries a list of Serializable items plus an optional selected index through a Parcel.
 * writeToParcel writes the item count, then each item, then a presence flag and the index. CREATOR
 * reads these back in the same order, so the two methods must change together. A read always
 * produces DataDto<Serializable>, so the element type T is not kept across the parcel.
 */
package com.torlenor.sxgphone.common.pojo

import android.annotation.SuppressLint
import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

@SuppressLint("ParcelCreator")
class DataDto<T : Serializable> : Parcelable {
    companion object {
        @JvmField
        val CREATOR :Parcelable.Creator<DataDto<Serializable>> = object : Parcelable.Creator<DataDto<Serializable>> {
            override fun createFromParcel(source: Parcel): DataDto<Serializable> {
                val listSize = source.readInt()
                // Rejects a negative count, or a count larger than the bytes left in the parcel,
                // before the list is pre-sized with it. A corrupt count fails here instead of
                // allocating a huge list.
                if (listSize < 0 || listSize > source.dataAvail()) {
                    throw BadParcelableException("Invalid list size: $listSize")
                }
                val list = ArrayList<Serializable>(listSize)
                var i = listSize
                while (i != 0) {
                    list.add(source.readSerializable()!!)
                    --i
                }

                // A flag of 0 means the writer had a null index. Any other flag means an index int
                // follows; for example, reading 1 then 3 gives itemIndex 3.
                var itemIndex: Int? = null
                if (source.readInt() != 0) {
                    itemIndex = source.readInt()
                }

                return DataDto(list, itemIndex)
            }
            override fun newArray(size: Int): Array<DataDto<Serializable>?> {
                return arrayOfNulls(size)
            }
        }
    }
    var items: ArrayList<T>
    var itemIndex: Int?

    constructor(items:ArrayList<T>, itemIndex:Int? = 0) {
        this.items = items
        this.itemIndex = itemIndex
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(items.size)
        for (item in items) {
            dest.writeSerializable(item)
        }

        if (null != itemIndex) {
            dest.writeInt(1)
            dest.writeInt(itemIndex!!)
        } else {
            dest.writeInt(0)
        }
    }
}
