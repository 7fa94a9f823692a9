/*
 * Shares one AgencyStore, created on first access through the holder object, whose agency list
 * starts empty but may be set to null.
 */
package com.torlenor.sxgphone.store

import com.torlenor.sxgphone.store.pojo.AgencyInfo

class AgencyStore {

    companion object {
        fun getInstance() = AgencyStoreHolder.store
        val instance: AgencyStore
            @JvmName("instance") get() = AgencyStoreHolder.store
    }

    var agencies: List<AgencyInfo>? = ArrayList()

    private object AgencyStoreHolder { val store = AgencyStore() }
}
