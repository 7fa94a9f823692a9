/*
 * Holds a list of salesmen, which defaults to an empty list.
 */
package com.torlenor.sxgphone.store.network.response

import com.torlenor.sxgphone.store.pojo.SalesmanInfo

class SalesmanListResponse {
    val clerks: List<SalesmanInfo> = listOf()
}
