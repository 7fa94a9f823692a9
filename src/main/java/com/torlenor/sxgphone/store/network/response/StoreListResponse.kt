/*
 * Wraps a list of stores. getStores never returns null: it returns a new empty list when none was
 * set.
 */
package com.torlenor.sxgphone.store.network.response

import com.torlenor.sxgphone.store.pojo.StoreInfo

class StoreListResponse {

    private var stores: MutableList<StoreInfo>? = null

    fun getStores(): MutableList<StoreInfo> = stores ?: mutableListOf()
}
