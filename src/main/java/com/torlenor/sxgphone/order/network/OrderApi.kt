/*
 * Singleton entry point for the order network calls. Every method takes a request or a few plain
 * values and hands them to the shared OrderService. It then passes the resulting Observable
 * through applySchedulers and subscribes the caller's BaseResponseObserver. Nothing is returned,
 * so the outcome reaches the caller only through that observer, and no Disposable is handed back
 * here. Where the service endpoint takes a MultipartBody, the method first turns the request
 * object into one with setMultiPartReq, passing the request to itself.
 */
package com.torlenor.sxgphone.order.network

import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.applySchedulers
import com.torlenor.sxgphone.order.network.request.ApplyReturnReq
import com.torlenor.sxgphone.order.network.request.AudioTranManualVerifyReq
import com.torlenor.sxgphone.order.network.request.CancelOrderReq
import com.torlenor.sxgphone.order.network.request.CreateOrderReq
import com.torlenor.sxgphone.order.network.request.GetOrderDetailReq
import com.torlenor.sxgphone.order.network.request.GetOrderListReq
import com.torlenor.sxgphone.order.network.request.PackageCalculateReq
import com.torlenor.sxgphone.order.network.request.SubmitRecordAudioReq
import com.torlenor.sxgphone.order.network.request.UpdateOrdersToFailReq
import com.torlenor.sxgphone.order.network.request.UploadVoucherReq

object OrderApi {
    /**
     * Read once when OrderApi is first used, which in turn makes OrderRetrofit build the service
     * on that first access.
     */
    private val service = OrderRetrofit.service

    /**
     * createOrder and modifyOrder send the same CreateOrderReq form to different endpoints.
     * isInfoComplete is not invoked on this path, so any validation has to run before the call.
     */
    fun createOrder(req: CreateOrderReq, callback: BaseResponseObserver) {
        service.createOrder(req.setMultiPartReq(req)).applySchedulers().subscribe(callback)
    }

    fun modifyOrder(req: CreateOrderReq, callback: BaseResponseObserver) {
        service.modifyOrder(req.setMultiPartReq(req)).applySchedulers().subscribe(callback)
    }


    fun updateOrdersToFail(req: UpdateOrdersToFailReq, callback: BaseResponseObserver) {
        service.updateOrdersToFail(req).applySchedulers().subscribe(callback)
    }

    /**
     * No request body; the observer receives a list of meal type entries.
     */
    fun getPackageList(callback: BaseResponseObserver) {
        service.getPackageList().applySchedulers().subscribe(callback)
    }

    fun uploadTradeVoucher(req: UploadVoucherReq, callback: BaseResponseObserver) {
        service.uploadTradeVoucher(req.setMultiPartReq(req)).applySchedulers().subscribe(callback)
    }

    fun submitAudioRecording(req: SubmitRecordAudioReq, callback: BaseResponseObserver) {
        service.submitAudioRecording(req.setMultiPartReq(req)).applySchedulers().subscribe(callback)
    }

    /**
     * The payload type is Any, so the observer has to interpret the switch value itself.
     */
    fun queryAudioManualVerifySwitch(callback: BaseResponseObserver) {
        service.queryAudioManualVerifySwitch().applySchedulers().subscribe(callback)
    }

    fun audioManualReview(req: AudioTranManualVerifyReq, callback: BaseResponseObserver) {
        service.audioManualReview(req).applySchedulers().subscribe(callback)
    }

    fun getOrderList(
        status: String,
        lastRecordId: Int,
        pageSize: Int,
        callback: BaseResponseObserver
    ) {
        // lastRecordId and pageSize are sent as given, with no range check here.
        service.getOrderList(GetOrderListReq(status, lastRecordId, pageSize)).applySchedulers()
            .subscribe(callback)
    }

    fun getOrderDetail(refId: String, callback: BaseResponseObserver) {
        service.getOrderDetail(GetOrderDetailReq(refId)).applySchedulers().subscribe(callback)
    }

    fun applyReturn(req: ApplyReturnReq, callback: BaseResponseObserver) {
        service.applyReturn(req).applySchedulers().subscribe(callback)
    }

    fun cancelOrder(refId: String, callback: BaseResponseObserver) {
        service.cancelOrder(CancelOrderReq(refId)).applySchedulers().subscribe(callback)
    }


    fun calculatePackage(req: PackageCalculateReq, callback: BaseResponseObserver) {
        service.calculatePackage(req).applySchedulers().subscribe(callback)
    }
}
