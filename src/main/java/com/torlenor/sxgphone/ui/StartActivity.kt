/*
 * Runs the launch sequence. On initData an ActivityPresenter checks for a newer build, and
 * checkVersionFinish either hands an update to the presenter or moves on to loading address data.
 * Once that load reports back, whatever its outcome, the stored login JSON decides the next
 * screen. A parsed user with a non-blank token is installed on the application and passed to
 * LoginPresenter's post-login navigation; anything else routes to "/app/login". The navigation
 * callbacks close this activity only when the login screen is actually reached.
 */
package com.torlenor.sxgphone.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.mvp.base.ActivityPresenter
import com.torlenor.sxgphone.common.mvp.base.BaseView
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.AddressJsonParseUtil
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.mvp.LoginPresenter

class StartActivity : BaseActivity(),BaseView {
    private var startContext: Activity? = null
    override fun createContentView(viewGroup: ViewGroup): View {
        startContext = this
        return View.inflate(this,R.layout.common_activity_start,viewGroup)
    }
    override fun setTitleBar() {
        titleBar.visibility = View.GONE
    }
    override fun initData() {
        // basePresenter is assigned before checkVersion runs and is reused in checkVersionFinish
        // for the update dialog or the download.
        basePresenter = ActivityPresenter(this,this)
        basePresenter.checkVersion()
    }


    override fun checkVersionFinish(dataBean: VersionCheckResponse?, ignoreResult: Boolean) {
        // An update is considered only when the response exists and has both a non-blank resource
        // URL and a non-blank build number; otherwise startup goes straight to address loading.
        if (null != dataBean && !dataBean.resourceUrl.isNullOrBlank() && !dataBean.buildNumber.isNullOrBlank()) {
            try {
                // The build number is parsed as an integer and compared with the installed
                // versionCode. For example, "105" against 104 takes the update path, while "104"
                // continues startup. A non-numeric value throws and lands in the catch.
                if (dataBean.buildNumber!!.toInt() > BaseApplication.instance.versionCode) {
                    if (dataBean.isNeedShow) {
                        basePresenter.showUpdateDialog(dataBean)
                    } else {
                        // The ?. call skips the download when permissionHelper is null, and this
                        // branch never calls loadAddressJson.
                        basePresenter.permissionHelper?.startDownload(dataBean)
                    }
                } else {
                    loadAddressJson()
                }
            } catch (e: Exception) {
                // When anything in the try throws, startup continues only if the update is not
                // forced; a forced update stops here.
                if (!dataBean.isForce) {
                    loadAddressJson()
                }
                e.printStackTrace()
            }
        } else {
            loadAddressJson()
        }
    }

    override fun submitSuccess() {
    }

    // Loads the address data first, then continues with the login check
    private fun loadAddressJson() {
        AddressJsonParseUtil.loadAddressJson(false, this, object : AddressJsonParseUtil.AddressJsonCallBack {
            override fun onResult(isSuccess: Boolean?) {
                // The isSuccess flag is ignored, so the login check runs whether or not the
                // address data loaded.
                checkStoredLogin()
            }
        })
    }

    private fun checkStoredLogin() {
        // A missing entry yields the empty default, which TextUtils.isEmpty treats as no stored
        // user.
        val userInfo = PrefsUtil.getString(this,"userInfo","")
        if (TextUtils.isEmpty(userInfo)){
            ARouter.getInstance().build("/app/login").navigation(this,NoStoredUserNavCallback(this, true))
        }else{
            var globalUserinfo: GlobalUserInfo? = null
            try {
                // Malformed JSON is caught and leaves globalUserinfo null, which falls through to
                // the login route below.
                globalUserinfo = BaseApplication.gson.fromJson(userInfo, GlobalUserInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (globalUserinfo != null && !globalUserinfo.token.isNullOrBlank()) {
                // The user is stored on the application before enterMain, so it is already set
                // when post-login navigation runs.
                BaseApplication.instance.userInfo = globalUserinfo
                enterMain()
            } else {
                ARouter.getInstance().build("/app/login").navigation(this,InvalidStoredUserNavCallback(this, true))
            }
        }
    }

    private fun enterMain() {
        val presenter = LoginPresenter(this)
        presenter.navigateAfterLogin()
    }

    private class NoStoredUserNavCallback(private val context: Context?, private val finishOnArrival: Boolean) : NavCallback() {

        override fun onFound(postcard: Postcard) {

        }

        override fun onLost(postcard: Postcard) {

        }

        /**
         * Finishing only on arrival keeps the start screen open if the route is lost, and removes
         * it from the back stack once login is shown.
         */
        override fun onArrival(postcard: Postcard) {
            if (finishOnArrival && context is Activity) {
                context.finish()
            }
        }
    }

    private class InvalidStoredUserNavCallback(private val context: Context?, private val finishOnArrival: Boolean) : NavCallback() {

        override fun onFound(postcard: Postcard) {

        }

        override fun onLost(postcard: Postcard) {

        }

        override fun onArrival(postcard: Postcard) {
            if (finishOnArrival && context is Activity) {
                context.finish()
            }
        }
    }
}
