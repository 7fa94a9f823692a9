/*
 * Declares the Retrofit endpoints for liveness verification, ID card OCR and bank card OCR. Each
 * one takes a prebuilt multipart body and returns an RxJava Observable of the parsed response. The
 * absolute URLs override any base URL.
 */
package com.megvii.livenesslib.network

import com.megvii.livenesslib.network.response.BankCardOcrResponse
import com.megvii.livenesslib.network.response.IDCardOcrResponse
import com.megvii.livenesslib.network.response.MegLiveVerifyResult
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.POST

interface FaceIdService {

    @POST("https://api.megvii.com/faceid/v2/verify")
    fun megliveVerify(@Body body: MultipartBody): Observable<MegLiveVerifyResult>

    /** 身份证识别 */
    @POST("https://api-cn.faceplusplus.com/cardpp/v1/ocridcard")
    fun ocrIDCard(@Body body: MultipartBody): Observable<IDCardOcrResponse>

    /** 银行卡识别 */
    @POST("https://api-cn.faceplusplus.com/cardpp/v1/ocrbankcard")
    fun ocrBankCard(@Body body: MultipartBody): Observable<BankCardOcrResponse>
}
