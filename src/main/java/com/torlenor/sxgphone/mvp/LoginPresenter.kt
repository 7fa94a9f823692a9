/*
 * Runs the SMS-code login flow for an activity. It sends the code, submits the phone number and
 * code, and on success stores the user both globally and in preferences. It then opens a screen
 * chosen by the user's role. Results reach the optional view through loginSuccess or loginFailure.
 * The navigation callbacks close the calling activity once the target screen arrives.
 * navigateAfterLogin reads BaseApplication.app.curUser, so that value must be set before it is
 * called.
 */
package com.torlenor.sxgphone.mvp

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.CommonRequests
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.network.AppServiceClient
import com.torlenor.sxgphone.network.request.LoginReq
import com.torlenor.sxgphone.store.AgencyStore
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.pojo.AgencyInfo

/**
 * @ClassName LoginPresenter
 */
class LoginPresenter(private val activity: Activity, private val view: LoginView? = null) {

    /**
     * onFailure is not overridden, so a failed send gets only the observer's default handling and
     * no view callback.
     */
    fun sendSmsCode(phone: String) {
        CommonRequests.sendSmsCode(phone, object : BaseResponseObserver(activity) {
            override fun onSuccess(response: BaseResponse<*>) {
                showToastById(context, R.string.login_str_smscode_has_send)
            }
        })
    }

    fun login(phone: String, smsCode: String) {
        // An invalid phone number sends no request and calls neither loginSuccess nor
        // loginFailure.
        if (FormValidator.isValidPhone(phone)) {
            AppServiceClient.login(LoginReq(phone, smsCode), object : BaseResponseObserver(activity) {
                override fun onSuccess(response: BaseResponse<*>) {
                    (response.result as? GlobalUserInfo)?.apply {
                        onLoginSuccess(this)
                    }
                }

                override fun onFailure(response: BaseResponse<*>?) {
                    // The super call keeps the observer's default failure handling before the view
                    // is told.
                    super.onFailure(response)
                    onLoginFailure()
                }
            })
        }
    }

    /**
     * The user is set before it is serialized and before navigateAfterLogin runs, because both
     * read curUser.
     */
    fun onLoginSuccess(loginResponse: GlobalUserInfo) {
        BaseApplication.app.curUser = loginResponse
        val userInfoStr = BaseApplication.gson.toJson(BaseApplication.app.curUser)
        PrefsUtil.putValue(activity, "userInfo", userInfoStr)
        view?.loginSuccess()
        navigateAfterLogin()
    }

    /**
     * Customers are routed later, after the agency list arrives: to the first agency's merchant
     * page if there is one, otherwise to the join page. Other users go to /app/main, or to
     * /app/clerkidentitycheck when storeCode is not blank and isSignStatus() is false. A null
     * curUser means no navigation happens.
     */
    fun navigateAfterLogin() {
        var enterPath = "/app/main"
        BaseApplication.app.curUser?.apply {
            if (isCustomer) {
                StoreNetwork.getAgencyList(object : BaseResponseObserver(activity, false) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        (response.result as? List<AgencyInfo>).apply {
                            AgencyStore.instance.agencies = this
                            if (this != null && this.isNotEmpty()) {
                                // Only the first agency's code is passed, as a bundle extra.
                                val params = mapOf(Pair("agencyCode", this[0].agencyCode))
                                val postcard = ARouter.getInstance().build("/store/merchantInfo")
                                if (params.isNotEmpty()) {
                                    postcard.with(toBundle(params))
                                }
                                postcard.navigation(context, MerchantInfoNavCallback(context, true))
                            } else {
                                ARouter.getInstance().build("/app/join")
                                        .navigation(context, JoinNavCallback(context, true))
                            }
                        }
                    }
                })
                // apply is inline, so this returns from navigateAfterLogin and skips the
                // navigation below for customers.
                return

            } else {
                if (!storeCode.isNullOrBlank()) {
                    if (!isSignStatus()) {
                        enterPath = "/app/clerkidentitycheck"
                    }
                }
            }

            // finish is true, so the login activity closes when the target screen arrives.
            ARouter.getInstance().build(enterPath).navigation(activity, MainNavCallback(activity, true))
        }
    }

    fun onLoginFailure() {
        view?.loginFailure()
    }

    /**
     * All three callbacks finish the context only when finish is true and the context is an
     * Activity. onFound and onLost do nothing, so a lost route leaves the current screen open.
     */
    class JoinNavCallback(private val context: Context?, private val finish: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finish && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard?) {}

        override fun onLost(postcard: Postcard?) {}
    }

    class MerchantInfoNavCallback(private val context: Context?, private val finish: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finish && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard?) {}

        override fun onLost(postcard: Postcard?) {}
    }

    class MainNavCallback(private val context: Context?, private val finish: Boolean) : NavCallback() {
        override fun onArrival(postcard: Postcard?) {
            if (finish && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard?) {}

        override fun onLost(postcard: Postcard?) {}
    }
}
