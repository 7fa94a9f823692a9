/*
 * Supports the main screen. It sets up the view with the manager flag from TradePaths, loads user
 * info and notices quietly, checks permission to create an order, and opens the order list or the
 * trade route page. Network results arrive through BaseResponseObserver callbacks and reach the
 * view through MainView. Navigation callbacks here are built with finish set to false, so the main
 * activity stays open.
 */
package com.torlenor.sxgphone.mvp

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.pojo.UserInfo
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.mvp.trade.TradePaths
import com.torlenor.sxgphone.network.AppServiceClient
import com.torlenor.sxgphone.pojo.NoticeInfo

/**
 * @ClassName MainPresenter
 */
class MainPresenter(private val activity: BaseActivity, private var view: MainView) {

    fun showInitialView() {
        // isLogin is always passed as true.
        view.initView(true, TradePaths.isManager())
    }

    fun fetchUserInfo() {
        AppServiceClient.getUserInfo(object : BaseResponseObserver(activity, false) {
            override fun onSuccess(response: BaseResponse<*>) {
                (response.result as? UserInfo)?.run {
                    // A result that is not a UserInfo is ignored.
                    setCurUserInfo()
                }
            }
        })
    }

    fun fetchNotices() {
        AppServiceClient.getNotice(object : BaseResponseObserver(activity, false) {
            override fun onSuccess(response: BaseResponse<*>) {
                (response.result as? List<NoticeInfo>).apply {
                    view.showNotice(this)
                }
            }
        })
    }

    fun verifyCreateOrder() {
        // Only success reaches the view, always as true; a refusal or error never calls
        // checkCreateOrderResult.
        AppServiceClient.checkOrderPermission(object : BaseResponseObserver(activity) {
            override fun onSuccess(response: BaseResponse<*>) {
                view.checkCreateOrderResult(true)
            }
        })
    }

    fun openOrderList() {
        ARouter.getInstance().build("/order/orderlist")
                .navigation(activity, OrderListNavCallback(activity, false))
    }

    fun openRoutePage() {
        val path = TradePaths.getTradesPath()
        ARouter.getInstance().build(path).navigation(activity, RouteNavCallback(activity, false))
    }


    /**
     * Finishes the context on arrival only when finish is true and the context is an Activity;
     * onFound and onLost do nothing.
     */
    class OrderListNavCallback(private val context: Context?, private val finish: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finish && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard?) {}

        override fun onLost(postcard: Postcard?) {}
    }

    class RouteNavCallback(private val context: Context?, private val finish: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finish && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard?) {}

        override fun onLost(postcard: Postcard?) {}
    }
}
