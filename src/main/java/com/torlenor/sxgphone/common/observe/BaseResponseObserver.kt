/*
 * Interprets each BaseResponse delivered through LoadingObserver by its code. "0000" goes to
 * onSuccess, and "0003" and "0004" ask a BaseActivity host to show its log-in-again or not-signed
 * dialog. Every other code, a null response and a stream error all go to onFailure. Subclasses
 * override onSuccess, and the default onFailure shows a toast with the server message or a
 * no-internet string.
 */
package com.torlenor.sxgphone.common.observe

import android.content.Context
import android.text.TextUtils
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.AppLogger

open class BaseResponseObserver : LoadingObserver<BaseResponse<*>> {
    private val hostContext: Context

    constructor(mContext: Context) : this(mContext, true) {}
    constructor(context: Context, showLoading: Boolean) : super(context, showLoading) {
        hostContext = context
    }

    override fun onFailed() {
        onFailure(null)
    }

    override fun onResult(response: BaseResponse<*>?) {
        handleResponse(response)
    }

    /**
     * Codes "0003" and "0004" reach neither onSuccess nor onFailure. When the host is not a
     * BaseActivity, the safe cast yields null and nothing happens.
     */
    open fun handleResponse(response: BaseResponse<*>?) {
        AppLogger.error("BaseResponseObserver",
            "onNext,response=" + BaseApplication.gson.toJson(response))
        if (response == null) {
            onFailure(null)
        } else if ("0000" == response.code) {
            onSuccess(response)
        } else
            when (response.code) {
                "0003" -> {
                    (hostContext as? BaseActivity)?.showLoginAgainDialog()
                }
                "0004" -> {
                    (hostContext as? BaseActivity)?.showNotSignDialog()
                }
                else -> onFailure(response)

            }

    }

    protected open fun onSuccess(response: BaseResponse<*>) {
    }

    protected open fun onFailure(response: BaseResponse<*>?) {
        // A null response, as sent by onFailed, or an empty message falls back to
        // R.string.no_internet.
        var msg = context.getString(R.string.no_internet)
        if (response != null && !TextUtils.isEmpty(response.message)) {
            msg = response.message!!
        }
        BaseApplication.instance.showToast(msg)
    }
}
