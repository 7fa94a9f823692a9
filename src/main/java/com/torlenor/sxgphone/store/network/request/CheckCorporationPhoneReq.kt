/*
 * Pairs a store code with a check code, both private constructor values.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

data class CheckCorporationPhoneReq(private var storeCode: String, private var checkCode: String) : BaseRequest()
