/*
 * Lets screens call the clerk endpoints by passing a BaseResponseObserver instead of handling
 * Observables. Each method takes the call from the shared service and applies the project's
 * applySchedulers transformer. It then subscribes the observer, which starts the request. Nothing
 * is returned, so results, errors and any disposal all go through that observer.
 */
package com.torlenor.sxgphone.network

import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.applySchedulers
import com.torlenor.sxgphone.network.request.ClerkVerificateReq
import com.torlenor.sxgphone.network.request.LoginReq

object AppServiceClient {

    /**
     * Fetched on first use of this object and shared by every method.
     */
    private val appService: AppService = AppRetrofit.getService()

    fun login(req: LoginReq, callback: BaseResponseObserver) {
        appService.login(req).applySchedulers().subscribe(callback)
    }

    /**
     * 获取通知
     */
    fun getNotice(callback: BaseResponseObserver) {
        appService.getNotice().applySchedulers().subscribe(callback)
    }

    /**
     * 获取店员信息
     */
    fun getUserInfo(callback: BaseResponseObserver) {
        appService.getUserInfo().applySchedulers().subscribe(callback)
    }

    /**
     * 店员认证
     */
    fun verifyClerk(req: ClerkVerificateReq, callback: BaseResponseObserver) {
        // The request turns itself into the multipart body, being passed as its own argument.
        appService.clerkVerificate(req.setMultiPartReq(req)).applySchedulers()
                .subscribe(callback)
    }

    fun clerkSign(callback: BaseResponseObserver) {
        appService.clerkSign().applySchedulers().subscribe(callback)
    }

    fun checkOrderPermission(callback: BaseResponseObserver) {
        appService.clerkOrderPermission().applySchedulers().subscribe(callback)
    }
}
