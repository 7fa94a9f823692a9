/*
 * Uploads a captured image for bank card OCR and reports the result to the callback. The file goes
 * into a multipart request, the call is passed through applySchedulers, and a LoadingObserver
 * turns the response into a callback.
 */
package com.megvii.livenesslib.capture

import android.app.Activity
import com.megvii.livenesslib.R
import com.megvii.livenesslib.network.FaceIdRetrofit
import com.megvii.livenesslib.network.request.OcrCardReq
import com.megvii.livenesslib.network.response.BankCardOcrResponse
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.util.applySchedulers
import java.io.File

/**
 * desc 银行卡OCR识别
 */
class BankCardOcrPresenter(private val mContext: Activity, private val view: BankCardOcrCallback) {

    fun  recognizeBankCard(captureFile:File){
        // If the file is missing, no request is sent and the callback is never invoked.
        if (captureFile.exists()){
            val req = OcrCardReq()
            req.image_file = captureFile
            FaceIdRetrofit.service.ocrBankCard(req.setMultiPartReq(req)).applySchedulers().subscribe(object :
                LoadingObserver<BankCardOcrResponse>(mContext){
                override fun onResult(result: BankCardOcrResponse?) {
                    // Only the first recognized card is passed on. A null result or an empty card
                    // list is reported as an OCR failure.
                    if (null != result && result.bank_cards.isNotEmpty()){
                        view.onBankCardRecognized(result.bank_cards[0])
                    }else{
                        view.onError(context.getString(R.string.idcardresult_str_ocr_failure))
                    }
                }

                override fun onFailed() {
                    view.onError(context.getString(R.string.idcardresult_str_ocr_failure))
                }

            })
        }
    }

}
