/*
 * Holds a bank card OCR reply: request id, the recognised cards with their number and bank, time
 * used and an error message.
 */
package com.megvii.livenesslib.network.response

class BankCardOcrResponse {
    val request_id: String? = null
    val bank_cards: List<BankCardInfo> = ArrayList()
    val time_used = 0
    val error_message: String? = null

    class BankCardInfo {
        val number: String? = null
        val bank: String? = null
    }
}
