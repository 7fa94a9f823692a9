/*
 * Receives ID card OCR outcomes: an error message, or a recognized front or back side.
 */
package com.megvii.livenesslib.capture

import com.megvii.livenesslib.network.response.IDCardOcrResponse

interface IdCardOcrView {

    fun onError(message: String?)

    /** 正面 */
    fun onFrontSideRecognized(cardInfo: IDCardOcrResponse.CardInfo?)

    /** 反面 */
    fun onBackSideRecognized(cardInfo: IDCardOcrResponse.CardInfo?)
}
