/*
 * Requests one page of a store's clerks, using page 1 and the shared default page size unless
 * other values are given.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.request.BaseRequest

class GetClerkListReq(internal val storeCode: String, internal val pageNum: Int = 1, internal val pageSize: Int = NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE) : BaseRequest() {

}
