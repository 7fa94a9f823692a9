/*
 * Request body carrying a single store code, built on BaseRequest.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

data class GetCorporationCheckCodeReq(private var storeCode: String) : BaseRequest()
