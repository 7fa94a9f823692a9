/*
 * Pairs a phone number with a check code; both are private constructor values.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

data class ChangeAdministratorPhoneReq(private var phone: String, private var checkCode: String)  : BaseRequest() {
}
