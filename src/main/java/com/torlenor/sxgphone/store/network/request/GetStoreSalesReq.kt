/*
 * Request for a period and store code; storeCode defaults to empty.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

data class GetStoreSalesReq(
        private var period: String?,
        private var storeCode: String? = ""
) : BaseRequest()
