/*
 * Retrofit endpoints for the common API, with paths relative to BaseConfig.HOST. getVersion,
 * exitApp and sendSmsCode wrap their results in BaseResponse. getBaiduToken posts to the full URL
 * the caller passes, and its reply is parsed without that wrapper.
 */
package com.torlenor.sxgphone.common.network

import com.torlenor.sxgphone.common.network.request.GetSmscodeReq
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.network.response.GetBaiduTokenResponse
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface CommonService {
    @POST
    fun getBaiduToken(@Url url: String): Observable<GetBaiduTokenResponse>

    @GET("util/getVersion")
    fun getVersion(): Observable<BaseResponse<VersionCheckResponse>>

    @GET("clerk/appLogout")
    fun exitApp(): Observable<BaseResponse<Any>>

    @POST("util/getCheckCode")
    fun sendSmsCode(@Body req: GetSmscodeReq): Observable<BaseResponse<Any>>
}
