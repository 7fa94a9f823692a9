package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class GetClerkListReq(internal val storeCode: String) : BaseRequest() {

}
