/*
 * Retrofit declaration of the order endpoints, each returning an RxJava Observable that performs
 * its request only once subscribed. Relative paths resolve against the base URL of the Retrofit
 * instance that creates this interface. The absolute URLs used by faceMatch, bossPay and
 * audioTransText bypass that base URL, and these three return their own response types instead of
 * a BaseResponse wrapper. The create, modify, voucher and recording uploads take an already built
 * MultipartBody as the body. Their parts and boundary therefore come from that object rather than
 * from per-field annotations.
 */
package com.torlenor.sxgphone.order.network

import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.order.network.request.ApplyReturnReq
import com.torlenor.sxgphone.order.network.request.AudioTranManualVerifyReq
import com.torlenor.sxgphone.order.network.request.AudioTransTextReq
import com.torlenor.sxgphone.order.network.request.BossPayReq
import com.torlenor.sxgphone.order.network.request.CancelOrderReq
import com.torlenor.sxgphone.order.network.request.CheckClerkLocationReq
import com.torlenor.sxgphone.order.network.request.FaceMatchReq
import com.torlenor.sxgphone.order.network.request.GetOrderDetailReq
import com.torlenor.sxgphone.order.network.request.GetOrderListReq
import com.torlenor.sxgphone.order.network.request.PackageCalculateReq
import com.torlenor.sxgphone.order.network.request.RecognitionFailedUploadReq
import com.torlenor.sxgphone.order.network.request.UpdateOrdersToFailReq
import com.torlenor.sxgphone.order.network.response.AudioTransResponse
import com.torlenor.sxgphone.order.network.response.BossPayResponse
import com.torlenor.sxgphone.order.network.response.FaceMatchResponse
import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse
import com.torlenor.sxgphone.order.network.response.RecognitionFailedQueryResponse
import com.torlenor.sxgphone.order.pojo.BuyPlanInfo
import com.torlenor.sxgphone.order.pojo.DeviceInfo
import com.torlenor.sxgphone.order.pojo.OrderDetail

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most endpoints share the BaseResponse envelope, and its data type differs per call: Any for
 * status-changing calls, String for createOrder and modifyOrder, and lists or a single OrderDetail
 * for queries. getDeviceOptions and recognitionFailedQuery use GET, the latter with a certNo query
 * parameter. Every other endpoint is a POST carrying a JSON object, a JSON array or a multipart
 * body.
 */
interface OrderService {

    /**
     * Plain GET with no parameters; the list of DeviceInfo arrives inside the BaseResponse data.
     */
    @GET("app/order/getAllDevices")
    fun getDeviceOptions(): Observable<BaseResponse<List<DeviceInfo>>>

    /**
     * The access_token query parameter is appended to the absolute URL, and the body is a JSON
     * array of FaceMatchReq objects. The explicit Content-Type header marks the request as JSON.
     * The result is parsed straight into FaceMatchResponse with no BaseResponse envelope.
     */
    @Headers("Content-Type:application/json")
    @POST("https://aip.baidubce.com/rest/2.0/face/v3/match")
    fun faceMatch(
        @Query("access_token") accessToken: String,
        @Body reqs: List<FaceMatchReq>
    ): Observable<FaceMatchResponse>

    /**
     * 说明 获取套餐列表接口 post
     * 地址 /package/getPackageList/app
     */
    @POST("package/getPackageList/app")
    fun getPackageList(

    ): Observable<BaseResponse<List<GetMealTypesResponse.MealTypeInfo>>>


    /**
     * 说明 测算优惠方案接口 post
     * 地址 /app/order/schemePreview
     */
    @POST("app/order/schemePreview")
    fun calculatePackage(
        @Body req: PackageCalculateReq
    ): Observable<BaseResponse<List<BuyPlanInfo.Data>>>


    /**
     * 说明 支付接口 post
     * 地址 /rest/boss/bossPay
     */
    @POST("https://wxtest.example/sxgDEV/rest/boss/bossPay")
    fun bossPay(
        @Body req: BossPayReq
    ): Observable<BossPayResponse>


    /**
     * 说明 创建订单
    地址 /app/order/createOrder
     * */
    @POST("app/order/createOrder")
    fun createOrder(
        @Body body: MultipartBody
    ): Observable<BaseResponse<String>>

    /**
     * 编辑订单
     */
    @POST("app/order/updateOrder")
    fun modifyOrder(
        @Body body: MultipartBody
    ): Observable<BaseResponse<String>>

    /**
     * 把订单置为失败状态订单
     */
    @POST("app/order/updateOrdersStatusToFail")
    fun updateOrdersToFail(
        @Body req: UpdateOrdersToFailReq
    ): Observable<BaseResponse<Any>>

    /**
     * 上传凭证 接口 post
     * 地址 /app/order/uploadCertificate
     */
    @POST("app/order/uploadCertificate")
    fun uploadTradeVoucher(
        @Body body: MultipartBody
    ): Observable<BaseResponse<Any>>

    /**
    说明 上传录音
    地址 /app/order/uploadRecording

     */
    @POST("app/order/uploadRecording")
    fun submitAudioRecording(
        @Body body: MultipartBody
    ): Observable<BaseResponse<Any>>

    /**
    说明 查询是否开启音频审核功能
    地址 /app/order/getRecordingRecognitionSwitch
     */
    @POST("app/order/getRecordingRecognitionSwitch")
    fun queryAudioManualVerifySwitch(): Observable<BaseResponse<Any>>


    /**
    说明 上传录音 转人工
    地址 /app/order/transferManualReview

     */
    @POST("app/order/transferManualReview")
    fun audioManualReview(
        @Body req: AudioTranManualVerifyReq
    ): Observable<BaseResponse<Any>>

    /**
     * 百度语音识别接口
     * 地址https://vop.baidu.com/server_api
     */
    @Headers("Content-Type:application/json")
    @POST("https://vop.baidu.com/server_api")
    fun audioTransText(
        @Body req: AudioTransTextReq
    ): Observable<AudioTransResponse>

    /**
    说明 所有订单 接口
    地址 /app/order/getAllOrders

     */
    @POST("app/order/getAllOrders")
    fun getOrderList(
        @Body req: GetOrderListReq
    ): Observable<BaseResponse<List<OrderDetail>>>

    /**
    说明 单个订单 接口
    地址 /app/order/getOrder

     */
    @POST("app/order/getOrder")
    fun getOrderDetail(
        @Body req: GetOrderDetailReq
    ): Observable<BaseResponse<OrderDetail>>

    /**
     * 说明 申请退货 接口
    地址 /app/order/applyReturn

     */
    @POST("app/order/applyReturn")
    fun applyReturn(
        @Body req: ApplyReturnReq
    ): Observable<BaseResponse<Any>>

    /**
     * 说明 申请取消订单 接口
    地址 /app/order/applyCancelOrder

     */
    @POST("app/order/applyCancelOrder")
    fun cancelOrder(
        @Body req: CancelOrderReq
    ): Observable<BaseResponse<Any>>

    /**
     * 通知服务端，身份识别失败结果
    地址 /app/order/recordRecognitionFailed

     */
    @POST("app/order/recordRecognitionFailed")
    fun recognitionFailedUpload(
        @Body req: RecognitionFailedUploadReq
    ): Observable<BaseResponse<Any>>

    /**
    服务端，身份识别失败结果查询
    地址 /app/order/getRecognitionFailedCount

     */
    @GET("app/order/getRecognitionFailedCount")
    fun recognitionFailedQuery(@Query("certNo") certNo: String): Observable<BaseResponse<RecognitionFailedQueryResponse>>

    /**
     *
     *  说明 检查导购位置 接口
     *  地址 /app/order/checkLocation
     */
    @POST("app/order/checkLocation")
    fun checkClerkLocation(
        @Body req: CheckClerkLocationReq
    ): Observable<BaseResponse<Any>>

}
