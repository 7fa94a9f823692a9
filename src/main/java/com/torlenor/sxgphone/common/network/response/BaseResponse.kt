/*
 * Generic reply envelope: code, message and a typed result, all nullable.
 */
package com.torlenor.sxgphone.common.network.response

class BaseResponse<T> {
    var code: String? = null
    var message: String? = null
    var result: T? = null
}
