/*
 * Receives a bank card OCR outcome: an error message or the recognized card.
 */
package com.megvii.livenesslib.capture

import com.megvii.livenesslib.network.response.BankCardOcrResponse

/**
 * desc 银行卡识别的回调
 */
interface BankCardOcrCallback {

    fun onError(message: String?)

    fun onBankCardRecognized(cardInfo: BankCardOcrResponse.BankCardInfo?)
}
