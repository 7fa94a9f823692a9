/*
 * Settings screen at the "/app/setting" route that shows the version name and lets the user open
 * user info, check for updates, clear cache and log out. Only managers see the option to start an
 * administrator transfer. Clicks dispatch by view id. The version check goes through an
 * ActivityPresenter created in initViews, and its result comes back in checkVersionFinish, which
 * compares the server build number with the installed version code. The admin transfer and the
 * logout each make a network request and act only inside onSuccess.
 */
package com.torlenor.sxgphone.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.mvp.base.ActivityPresenter
import com.torlenor.sxgphone.common.mvp.base.BaseView
import com.torlenor.sxgphone.common.network.CommonRequests
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.store.network.StoreNetwork

import kotlinx.android.synthetic.main.common_activity_setting.*

@Route(path = "/app/setting")
class SettingActivity : BaseActivity(), BaseView {

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.common_activity_setting, viewGroup)
    }

    override fun initTitleBar() {
        titleBar.setTitle(R.string.setting_str_title)
    }

    override fun initViews() {
        // The version name gets a "V" prefix, e.g. "1.2.0" shows as "V1.2.0".
        tv_versionname.text = "V" + BaseApplication.app.versionName

        // userInfo!! throws if no user is loaded; the transfer row is visible only for managers.
        tv_changeAdministrator.visibility = if (BaseApplication.app.userInfo!!.isManager) View.VISIBLE else View.GONE
        // Replaces basePresenter, so checkVersion and the update dialog below go through this
        // ActivityPresenter.
        basePresenter = ActivityPresenter(this, this)
    }

    fun onClick(v: View) {
        // Ids not listed are ignored.
        when (v.id) {
            R.id.tv_userinfo -> {
                ARouter.getInstance().build("/app/userInfo").navigation(this,
                        SettingActivityUserInfoNavCallback(this, false))
            }
            R.id.ll_checkversion -> {
                //检查版本
                basePresenter.checkVersion()
            }
            R.id.clear_cache -> {
                //清空缓存
                BaseApplication.app.clearCache(true)
            }
            R.id.exit -> exitApp()       //退出登陆
            R.id.tv_changeAdministrator ->{
                //是否可以提交管理员转让
                StoreNetwork.checkCanSubmitChangeAdmin(object : BaseResponseObserver(this) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        val result = response.result
                        // Navigation happens only for a Boolean true; false, null or any other
                        // result type leaves the user here.
                        if (result is Boolean && result) {
                            ARouter.getInstance().build("/store/administratorchangeactivity")
                                    .navigation(this@SettingActivity,
                                    SettingActivityAdminNavCallback(this@SettingActivity,
                                            false))
                        }
                    }
                })

            }
        }
    }

    override fun checkVersionFinish(response: VersionCheckResponse?, ignoreResult: Boolean) {
        // When ignoreResult is true the response is dropped with no toast or dialog.
        if (!ignoreResult) {
            // A missing response, or a blank URL or build number, is reported as already the
            // latest version.
            if (response == null || response.resourceUrl.isNullOrBlank() ||
                    response.buildNumber.isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.app_is_latest_version))
                return
            }
            try {
                // buildNumber is parsed as Int against versionCode: "12" against 10 starts an
                // update, "10" or "9" shows the latest toast, and a non-numeric value throws into
                // the catch below.
                if (response.buildNumber!!.toInt() > BaseApplication.app.versionCode) {
                    if (response.isNeedShow) {
                        basePresenter.showUpdateDialog(response)
                    } else {
                        //如果是静默更新, 则直接执行下载操作
                        basePresenter.permissionHelper?.startDownload(response)
                    }

                } else {
                    BaseApplication.app.showToast(BaseApplication.app.getString(R.string.app_is_latest_version))
                }

            } catch (e: Exception) {
                // A parse failure only prints the stack trace; the user sees no message.
                e.printStackTrace()
            }

        }
    }

    override fun submitSuccess() {
        //没有需要实现的
    }

    private fun exitApp() {
        CommonRequests.exitApp(object : BaseResponseObserver(this) {
            @SuppressLint("WrongConstant")
            override fun onSuccess(response: BaseResponse<*>) {
                // Only onSuccess is overridden, so the app returns to login only after the logout
                // request succeeds.
                BaseApplication.app.exitToLogin()

            }


        })
    }
}
