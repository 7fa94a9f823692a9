/*
 * Shows a compliance agreement to the clerk and records the clerk's signature. initData loads a
 * bundled HTML page into a web view with a JavaScript bridge, starts a countdown on the sign
 * button and wires that button to the clerkSign call. When the server accepts, the cached user is
 * marked as signed, saved to preferences, and control moves to the main route. This activity
 * closes only once that route has been reached.
 */
package com.torlenor.sxgphone.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.HTML5WebView
import com.torlenor.sxgphone.common.util.ClerkInfoBridge
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.network.AppServiceClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cheatreject.*
import java.util.concurrent.TimeUnit

@Route(path = "/app/cheatReject")
class CheatRejectActivity : BaseActivity() {

    /**
     * Built in initData rather than taken from the layout; its layout view is what gets added to
     * the webView_layout container.
     */
    private lateinit var webView: HTML5WebView

    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.activity_cheatreject, viewGroup)
    }

    override fun initToolBar() {
        toolBar.setTitle(R.string.cheatReject_str_cheatrejectprotocol)
    }

    /**
     * Highest number shown on the button. The countdown shows every value from here down to 0, so
     * it takes countdownSeconds + 1 ticks.
     */
    private val countdownSeconds = 15L
    override fun initData() {
        webView = HTML5WebView(this)
        webView_layout.addView(webView.layout)

        // Single-column layout plus overview mode scale the local page to the screen width instead
        // of opening it zoomed in.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true
        // The page loaded below can reach ClerkInfoBridge through the JavaScript name "android".
        webView.addJavascriptInterface(ClerkInfoBridge(), "android")
        webView.loadUrl("file:///android_asset/clerkComplianceProtocal.html")

        startCountdown()

        btn_sign.apply {
            setOnClick {
                AppServiceClient.clerkSign(object : BaseResponseObserver(this@CheatRejectActivity) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        this@CheatRejectActivity.showToastById(R.string.cheatReject_str_sign_success)
                        // If curUser is null the status change is skipped, but the preference
                        // write below still runs.
                        BaseApplication.app.curUser?.apply {
                            signStatus = "true"
                        }
                        // Saves the whole user as JSON under "userInfo", so the new sign status is
                        // kept in preferences and not only in memory.
                        PrefsUtil.putValue(context,
                                "userInfo",
                                BaseApplication.gson.toJson(BaseApplication.app.curUser))

                        //签约成功后进入首页并关闭本页
                        ARouter.getInstance()
                                .build("/app/main")
                                .navigation(this@CheatRejectActivity, object : NavCallback() {
                                    // Finishing only on arrival keeps this page open if the main
                                    // route cannot be reached.
                                    override fun onArrival(postcard: Postcard?) {
                                        this@CheatRejectActivity.finish()
                                    }

                                    override fun onFound(postcard: Postcard?) {}

                                    override fun onLost(postcard: Postcard?) {}
                                })
                    }
                })
            }
        }
    }

    /**
     * 知悉协议按钮倒计时
     */
    private fun startCountdown() {
        // interval(0, 1s) emits 0, 1, 2, … starting at once. take(16) stops after 15, and map
        // turns each tick into 15 - tick. For example, tick 3 shows 12 and the last tick shows 0.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(countdownSeconds + 1)
                .map { countdownSeconds - it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoadingObserver<Long>(this, false) {
                    override fun onResult(result: Long?) {
                        // The safe call skips the update if the synthetic view lookup returns
                        // null.
                        btn_sign?.apply {
                            text = "${this@CheatRejectActivity.getString(R.string.cheatReject_str_cheatrejectprotocol_know)}  ${result}秒"
                        }
                    }

                    // An error ends the stream without onComplete, so the button keeps whatever
                    // state it last had.
                    override fun onError(e: Throwable) {
                        //nothing to do
                    }

                    // Runs once, after the 0 tick. It enables the button and removes the seconds
                    // suffix.
                    override fun onComplete() {
                        btn_sign?.apply {
                            isEnabled = true
                            text = this@CheatRejectActivity.getString(R.string.cheatReject_str_cheatrejectprotocol_know)
                        }
                    }
                })
    }
}
