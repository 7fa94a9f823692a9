/*
 * Declares the Retrofit endpoints for agencies, clerks, stores, sales statistics, bank accounts
 * and administrator changes. Relative paths resolve against the base URL of the Retrofit instance
 * that StoreRetrofit builds. Every method except businessLicenseOcr wraps its reply in
 * BaseResponse. Multipart endpoints take a ready MultipartBody, while the others take request
 * objects for the configured converter to serialize. StoreNetwork adds schedulers and an observer
 * around these calls.
 */
package com.torlenor.sxgphone.store.network

import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.store.network.request.AgencyInfoReq
import com.torlenor.sxgphone.store.network.request.ChangeAdministratorPhoneReq
import com.torlenor.sxgphone.store.network.request.ChangeClerkStatusReq
import com.torlenor.sxgphone.store.network.request.CheckCorporationPhoneReq
import com.torlenor.sxgphone.store.network.request.GetAllStoreSalesReq
import com.torlenor.sxgphone.store.network.request.GetClerkListReq
import com.torlenor.sxgphone.store.network.request.GetClerkSalesReq
import com.torlenor.sxgphone.store.network.request.GetCorporationCheckCodeReq
import com.torlenor.sxgphone.store.network.request.GetStoreListReq
import com.torlenor.sxgphone.store.network.request.GetStoreSalesReq
import com.torlenor.sxgphone.store.network.request.UpdateClerkPhoneReq
import com.torlenor.sxgphone.store.network.response.AllStoreSalesResponse
import com.torlenor.sxgphone.store.network.response.BusinessLicenseOcrResponse
import com.torlenor.sxgphone.store.network.response.ClerkSalesResponse
import com.torlenor.sxgphone.store.network.response.StoreListResponse
import com.torlenor.sxgphone.store.network.response.StoreSalesResponse
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import com.torlenor.sxgphone.store.pojo.BankInfo
import com.torlenor.sxgphone.store.pojo.SalesmanInfo

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 门店相关 API 服务
 */
interface StoreService {

    /**
     * Return types use Observable; each call runs only when the caller subscribes to it.
     */
    @GET("agency/queryAgencyList")
    fun getAgencyList() : Observable<BaseResponse<List<AgencyInfo>>>

    /**
     * Multipart upload whose reply carries a String payload.
     */
    @POST("agency/uploadAgencyInfo/app")
    fun uploadAgencyInfo(@Body req: MultipartBody) : Observable<BaseResponse<String>>

    /**
     * Multipart upload whose payload is typed Any.
     */
    @POST("agency/uploadAgencyProtocalPhoto/app")
    fun uploadAgencyProtocols(@Body req: MultipartBody) : Observable<BaseResponse<Any>>

    /**
     * Same body shape and reply type as uploadAgencyInfo, sent to a different path.
     */
    @POST("agency/updateAgencyInfo/app")
    fun updateAgencyInfo(@Body req: MultipartBody) : Observable<BaseResponse<String>>

    /**
     * Returns one page of clerks as a list.
     */
    @POST("store/queryClerkList")
    fun getClerkList(@Body req: GetClerkListReq): Observable<BaseResponse<List<SalesmanInfo>>>

    /**
     * Sales figures for one clerk in one store.
     */
    @POST("statistics/getSalesByClerkCode")
    fun getClerkSales(@Body req: GetClerkSalesReq) : Observable<BaseResponse<ClerkSalesResponse>>

    @POST
    fun createStore(@Url url: String, @Body req: MultipartBody) : Observable<BaseResponse<Any>>

    /**
     * Starts or stops a clerk; the payload is typed Any.
     */
    @POST("store/startStopClerk")
    fun changeClerkStatus(@Body req: ChangeClerkStatusReq) : Observable<BaseResponse<Any>>

    /**
     * Multipart, so clerk fields and files arrive in one request.
     */
    @POST("store/addClerk/app")
    fun addClerks(@Body req: MultipartBody) : Observable<BaseResponse<Any>>

    /**
     * Plain body for a clerk phone change.
     */
    @POST("store/changeClerkPhone")
    fun updateClerkPhone(@Body req: UpdateClerkPhoneReq) : Observable<BaseResponse<Any>>

    /**
     * Sales figures for one store code.
     */
    @POST("statistics/getSalesByStoreCode")
    fun getStoreSales(@Body req: GetStoreSalesReq) : Observable<BaseResponse<StoreSalesResponse>>

    /**
     * Sales figures across all stores.
     */
    @POST("statistics/getAllSales")
    fun getAllStoreSales(@Body req: GetAllStoreSalesReq): Observable<BaseResponse<AllStoreSalesResponse>>

    /**
     * Returns a single AgencyInfo, not a list.
     */
    @POST("agency/queryAgencyInfo")
    fun queryAgencyInfo(@Body req: AgencyInfoReq): Observable<BaseResponse<AgencyInfo>>

    /**
     * A GET with no parameters that returns the bank list.
     */
    @GET("store/queryBankList")
    fun queryBankList() : Observable<BaseResponse<List<BankInfo>>>

    /**
     * Multipart upload of bank account data.
     */
    @POST("store/uploadAccount/app")
    fun uploadAccount(@Body req: MultipartBody) : Observable<BaseResponse<Any>>

    /**
     * The absolute URL bypasses the Retrofit base URL and goes straight to the Baidu OCR service;
     * the token travels as a query parameter, the image as a form field, and the reply is not
     * wrapped in BaseResponse.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    fun businessLicenseOcr(@Query("access_token") accessToken: String, @Field("image") image: String):
            Observable<BusinessLicenseOcrResponse>

    /**
     * Asks the server for a check code for the corporation.
     */
    @POST("util/getCorporationCheckCode")
    fun getCorporationCheckCode(@Body req: GetCorporationCheckCodeReq) : Observable<BaseResponse<Any>>

    /**
     * Checks the corporation phone; the payload is typed Any.
     */
    @POST("store/checkCorporationPhone")
    fun checkCorporationPhone(@Body req: CheckCorporationPhoneReq) : Observable<BaseResponse<Any>>

    /**
     * Plain body for the administrator phone change.
     */
    @POST("store/changeAdministratorPhone")
    fun changeAdministratorPhone(@Body req: ChangeAdministratorPhoneReq) : Observable<BaseResponse<Any>>

    /**
     * Multipart submission of administrator change data.
     */
    @POST("agency/changeAdministrator/app")
    fun changeAdministrator(@Body req: MultipartBody) : Observable<BaseResponse<Any>>


    /**
     * The Boolean payload tells whether an administrator change may be submitted.
     */
    @GET("agency/checkChangeAdministrator")
    fun checkCanSubmitChangeAdmin() : Observable<BaseResponse<Boolean>>
}
