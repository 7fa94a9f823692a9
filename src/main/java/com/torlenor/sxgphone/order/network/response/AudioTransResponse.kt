/*
 * Holds the fields of one speech-to-text reply, with text results as strings.
 */
package com.torlenor.sxgphone.order.network.response

class AudioTransResponse{
    val err_no: Int? = null
    val err_msg: String = ""
    val sn: String = ""
    val corpus_no: String = ""
    val result: List<String> = ArrayList()
}
