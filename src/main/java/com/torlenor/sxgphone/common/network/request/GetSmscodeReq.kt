/*
 * Request holding a phone number, which BaseRequest's reflection sends as a form part.
 */
package com.torlenor.sxgphone.common.network.request

data class GetSmscodeReq(
    private var phone: String? = ""
) : BaseRequest()
