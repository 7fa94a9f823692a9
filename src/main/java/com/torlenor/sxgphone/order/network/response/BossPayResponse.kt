/*
 * Plain holder for a payment reply's identifiers, URL, signature, timestamp and error.
 */
package com.torlenor.sxgphone.order.network.response

class BossPayResponse {
    val requestRefId =""
    val responseRefId = ""

    val url = ""
    val bossOrderId = ""
    val sjsOrderId = ""

    val sign = ""
    val datetime = ""

    var error = ""
}
