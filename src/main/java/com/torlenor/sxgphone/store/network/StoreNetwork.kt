/*
 * Passes requests to the StoreService endpoints. Each method builds or forwards a request, applies
 * the shared applySchedulers transform and subscribes the caller's BaseResponseObserver, so
 * results and errors reach that observer. Multipart endpoints get the request after it converts
 * itself with setMultiPartReq(req), and the other endpoints get the request object as the body. No
 * method returns a handle to the subscription, so nothing here can cancel a call once it has
 * started.
 */
package com.torlenor.sxgphone.store.network

import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.applySchedulers
import com.torlenor.sxgphone.store.network.request.AddClerkReq
import com.torlenor.sxgphone.store.network.request.AgencyInfoReq
import com.torlenor.sxgphone.store.network.request.ChangeAdministratorPhoneReq
import com.torlenor.sxgphone.store.network.request.ChangeAdministratorReq
import com.torlenor.sxgphone.store.network.request.ChangeClerkStatusReq
import com.torlenor.sxgphone.store.network.request.CheckCorporationPhoneReq
import com.torlenor.sxgphone.store.network.request.CreateStoreReq
import com.torlenor.sxgphone.store.network.request.GetAllStoreSalesReq
import com.torlenor.sxgphone.store.network.request.GetClerkListReq
import com.torlenor.sxgphone.store.network.request.GetClerkSalesReq
import com.torlenor.sxgphone.store.network.request.GetCorporationCheckCodeReq
import com.torlenor.sxgphone.store.network.request.GetStoreSalesReq
import com.torlenor.sxgphone.store.network.request.UpdateClerkPhoneReq
import com.torlenor.sxgphone.store.network.request.UploadAccountReq
import com.torlenor.sxgphone.store.network.request.UploadAgencyAdditionalReq
import com.torlenor.sxgphone.store.network.request.UploadAgencyInfoReq

object StoreNetwork {

    /**
     * Read once from StoreRetrofit when StoreNetwork is first used, then shared by every call.
     */
    private val service: StoreService = StoreRetrofit.service

    /**
     * Sends the agency data as a multipart body; the server's String payload reaches the callback.
     */
    fun uploadAgencyInfo(req: UploadAgencyInfoReq, callback: BaseResponseObserver) {
        service.uploadAgencyInfo(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Multipart upload to the agency protocol photo endpoint.
     */
    fun uploadAgencyProtocols(req: UploadAgencyAdditionalReq, callback: BaseResponseObserver) {
        service.uploadAgencyProtocols(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Takes the same request type as uploadAgencyInfo but posts it to the update endpoint.
     */
    fun updateAgencyInfo(req: UploadAgencyInfoReq, callback: BaseResponseObserver) {
        service.updateAgencyInfo(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Sends the request object as the body, not as multipart.
     */
    fun queryAgencyInfo(req: AgencyInfoReq, callback: BaseResponseObserver) {
        service.queryAgencyInfo(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * A GET with no parameters; the callback receives the agency list.
     */
    fun getAgencyList(callback: BaseResponseObserver) {
        service.getAgencyList()
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Each page is a separate call, so callers step pageNum themselves.
     */
    fun getClerkList(storeCode: String, pageNum: Int, callback: BaseResponseObserver) {
        service.getClerkList(GetClerkListReq(storeCode, pageNum))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * req must not be null, because req!! throws before any request is built; isModify picks the
     * path, true giving store/modify and false giving store/addStore/app.
     */
    fun createStore(req: CreateStoreReq?, isModify: Boolean, callback: BaseResponseObserver) {
        service.createStore(if(isModify) "store/modify" else "store/addStore/app", req!!.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Sends the status change as a plain request body.
     */
    fun changeClerkStatus(req: ChangeClerkStatusReq, callback: BaseResponseObserver) {
        service.changeClerkStatus(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Multipart, so attached files travel in the same body as the clerk fields.
     */
    fun addClerk(req: AddClerkReq, callback: BaseResponseObserver) {
        service.addClerks(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Sends the phone change as a plain request body.
     */
    fun updateClerkPhone(req: UpdateClerkPhoneReq, callback: BaseResponseObserver) {
        service.updateClerkPhone(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * The four arguments go into one GetClerkSalesReq, so paging is set by page and pageSize.
     */
    fun getClerkSales(storeCode: String, clerkCode: String, page: Int, pageSize: Int,
                      callback: BaseResponseObserver) {
        val req = GetClerkSalesReq(storeCode, clerkCode, page, pageSize)
        service.getClerkSales(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * storeCode may be null and goes into the request as given.
     */
    fun getStoreSales(period:String, storeCode: String?, callback: BaseResponseObserver) {
        val req = GetStoreSalesReq(period, storeCode)
        service.getStoreSales(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * Sales for all stores over one period, with no store filter.
     */
    fun getAllStoreSales(period: String, callback: BaseResponseObserver) {
        val req = GetAllStoreSalesReq(period)
        service.getAllStoreSales(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 查询银行列表
     */
    fun queryBankList(callback: BaseResponseObserver) {
        // A GET with no parameters.
        service.queryBankList()
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 上传账户信息
     */
    fun uploadAccount(req: UploadAccountReq, callback: BaseResponseObserver) {
        // Multipart body built from the UploadAccountReq.
        service.uploadAccount(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 获取法人验证码
     */
    fun getCorporationCheckCode(req: GetCorporationCheckCodeReq, callback: BaseResponseObserver) {
        // Plain body; the reply payload is typed Any.
        service.getCorporationCheckCode(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 验证法人手机号
     */
    fun checkCorporationPhone(req: CheckCorporationPhoneReq, callback: BaseResponseObserver) {
        // Plain body; the callback only learns the outcome through the BaseResponse wrapper.
        service.checkCorporationPhone(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 变更法人手机号
     */
    fun changeAdministratorPhone(req: ChangeAdministratorPhoneReq, callback: BaseResponseObserver) {
        // Plain body, sent to store/changeAdministratorPhone.
        service.changeAdministratorPhone(req)
            .applySchedulers()
            .subscribe(callback)
    }

    /**
     * 提交变更法人资料
     */
    fun changeAdministrator(req: ChangeAdministratorReq, callback: BaseResponseObserver) {
        // Multipart, because the administrator data goes out with setMultiPartReq.
        service.changeAdministrator(req.setMultiPartReq(req))
            .applySchedulers()
            .subscribe(callback)
    }
    
    /**
     * 是否可以提交变更法人信息
     */
    fun checkCanSubmitChangeAdmin(callback: BaseResponseObserver) {
        // A GET with no parameters; the Boolean payload arrives in the callback.
        service.checkCanSubmitChangeAdmin()
            .applySchedulers()
            .subscribe(callback)
    }
}
