/*
 * Carries a phone number whose getter and setter both turn null into an empty string.
 */
package com.torlenor.sxgphone.network.request

class GetCheckCodeReq(phone: String?) {

    var phone: String? = phone
        get() = field ?: ""
        set(value) { if (value != null) field = value else field = "" }

}
