/*
 * Sends a captured image for ID card OCR and checks that the recognized side matches the side that
 * was requested. The request carries the file and legality set to "1". The first returned card is
 * compared against the side argument and routed to the matching view callback, or to an error
 * message.
 */
package com.megvii.livenesslib.capture

import android.app.Activity
import android.text.TextUtils
import com.megvii.livenesslib.R
import com.megvii.livenesslib.network.FaceIdRetrofit
import com.megvii.livenesslib.network.request.OcrCardReq
import com.megvii.livenesslib.network.response.IDCardOcrResponse
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.applySchedulers
import java.io.File

class IdCardOcrPresenter(private val mContext: Activity, private val view: IdCardOcrView) {

    /** 身份证Ocr识别*/
    fun recognizeIdCard(captureFile:File, side: Int){
        // If the file is missing, no request is sent and no callback is made.
        if (captureFile.exists()){
            // Logs the size in whole kilobytes, so 204,800 bytes logs as 200.
            AppLogger.debug("文件大小","=${captureFile.length()/1024}")
            val req = OcrCardReq()
            req.image_file = captureFile
            req.legality = "1"
            FaceIdRetrofit.service.ocrIDCard(req.setMultiPartReq(req)).applySchedulers().subscribe(object :
                LoadingObserver<IDCardOcrResponse>(mContext){
                override fun onResult(result: IDCardOcrResponse?) {
                    // Failure covers a null response, a non-empty error_message, or an empty card
                    // list.
                    if (null != result && TextUtils.isEmpty(result.error_message) && result.cards.isNotEmpty()){
                        val card = result.cards[0]
                        if (null != card){
                            // Side 0 expects the front and side 1 expects the back. Any other
                            // value, or a null first card, produces no callback at all.
                            if (0 == side){
                                // 正面
                                if (IDCardOcrResponse.CardInfo.IDCARD_SIDE_FRONT == card.side){
                                    // 正面
                                    view.onFrontSideRecognized(card)
                                }else{
                                    // 拍到背面
                                    view.onError(context.getString(R.string.idcardresult_str_is_idcard_back))
                                }
                            }else if (1 == side){
                                // 背面
                                if (IDCardOcrResponse.CardInfo.IDCARD_SIDE_BACK == card.side){
                                    // 反面
                                    view.onBackSideRecognized(card)
                                }else{
                                    // 拍到正面
                                    view.onError(context.getString(R.string.idcardresult_str_is_idcard_face))
                                }
                            }
                        }
                    }else{
                        view.onError(context.getString(R.string.idcardresult_str_ocr_failure))
                    }
                }

                // Request failures report the same generic OCR failure message as unusable
                // responses do.
                override fun onFailed() {
                    view.onError(context.getString(R.string.idcardresult_str_ocr_failure))
                }

            })
        }
    }
}
