/*
 * Declares the clerk app's HTTP endpoints as a Retrofit interface. Each call returns an RxJava
 * Observable of BaseResponse, which wraps the typed payload. AppRetrofit creates the
 * implementation and AppServiceClient subscribes to the calls. The paths are relative and resolve
 * against the base URL of the Retrofit instance.
 */
package com.torlenor.sxgphone.network

import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.pojo.UserInfo
import com.torlenor.sxgphone.network.request.LoginReq
import com.torlenor.sxgphone.pojo.NoticeInfo

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AppService {

    /**
     * 登录
     */
    @POST("clerk/appLogin")
    fun login(@Body loginReq: LoginReq): Observable<BaseResponse<GlobalUserInfo>>

    /**
     * 退出登录
     */
    @GET("clerk/appLogout")
    fun exitApp(): Observable<BaseResponse<Any>>

    /**
     * 核实身份信息
     */
    @POST("clerk/verificationClerk")
    fun clerkVerificate(@Body request: MultipartBody): Observable<BaseResponse<Any>>

    /**
     * 获取店员信息
     */
    @GET("clerk/getUserInfo")
    fun getUserInfo(): Observable<BaseResponse<UserInfo>>

    /**
     * 门店店员签约
     */
    @POST("clerk/sign")
    fun clerkSign(): Observable<BaseResponse<Any>>

    /**
     * Sends an empty POST, and its payload is untyped, so only the response envelope carries
     * meaning here.
     */
    @POST("app/order/checkPermission")
    fun clerkOrderPermission(): Observable<BaseResponse<Any>>

    /**
     * 门店通知
     */
    @GET("store/getNotice")
    fun getNotice(): Observable<BaseResponse<List<NoticeInfo>>>

    /**
     * 检查更新
     */
    @GET("util/getVersion")
    fun checkVersion(): Observable<BaseResponse<VersionCheckResponse>>
}
