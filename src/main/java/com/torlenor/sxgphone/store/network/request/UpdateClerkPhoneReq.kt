/*
 * Request with a clerk code and phone; setters store "" for a later null, but constructor values
 * skip them, so a null passed in stays null.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class UpdateClerkPhoneReq(clerkCode: String?, phone: String?) : BaseRequest() {
    var clerkCode: String? = clerkCode
        set(value) {
            field = value ?: ""
        }
    var phone: String? = phone
        set(value) {
            field = value ?: ""
        }
}
