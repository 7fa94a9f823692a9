package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class GetClerkListReq(internal val storeCode: String, internal val pageNum: Int = 1, internal val pageSize: Int = 10) : BaseRequest() {

}
