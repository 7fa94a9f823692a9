/*
 * Collects screen-level helpers that a BaseActivity can call: image picking, status bar color, an
 * offline toast, the version check with its update dialog and APK download, and the exit dialog.
 * checkVersion reports to the optional BaseView. Confirming the update dialog starts the download
 * through the inner PermissionHelper. The later button of a non-forced update reports
 * checkVersionFinish(null, true) as well. Activity results are forwarded to the image pick helper.
 */
package com.torlenor.sxgphone.common.mvp.base

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.network.BaseRetrofitFactory
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.util.NetworkUtil
import com.torlenor.sxgphone.common.util.PickImageHelper
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.common.util.applySchedulers
import com.torlenor.sxgphone.common.util.showToastById

class ActivityPresenter(private val activity: BaseActivity, private val view: BaseView? = null) {
    /**
     * The getter gets a different JVM name so it does not clash with the explicit
     * getPickImageHelper below. pickHelper and getPickImageHelper return this same instance.
     */
    @get:JvmName("pickImageHelperInstance")
    val pickImageHelper = PickImageHelper(activity)
    val pickHelper get() = pickImageHelper
    /**
     * Renamed for the same reason as pickImageHelper. Although typed nullable, it is always set
     * here.
     */
    @get:JvmName("permissionHelperInstance")
    val permissionHelper: PermissionHelper? = PermissionHelper()

    fun getPickImageHelper(): PickImageHelper? = pickImageHelper

    fun getPermissionHelper(): PermissionHelper? = permissionHelper

    fun applyStatusBarColor(activity: Activity, color: Int) {
        // statusBarColor exists only from Lollipop on; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window.statusBarColor = color
    }

    fun onNetworkChanged(status: Int) {
        // Only NETWORK_NONE shows a toast; every other status is ignored.
        if (status == NetworkUtil.NETWORK_NONE) activity.showToastById(R.string.no_internet)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result; the pick helper decides by requestCode whether the result is its
        // own.
        pickImageHelper.onActivityResult(requestCode, resultCode, data)
    }

    // A failed check reports ignoreResult = true: the start screen goes on, settings shows nothing more.
    fun checkVersion() {
        BaseRetrofitFactory.instance.commonService.getVersion().applySchedulers()
                .subscribe(object : BaseResponseObserver(activity) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        // A missing result, or one of another type, arrives as null with
                        // ignoreResult still false. The view must therefore handle a null response
                        // on success.
                        view?.checkVersionFinish(response.result as? VersionCheckResponse, false)
                    }

                    override fun onFailure(response: BaseResponse<*>?) {
                        // The observer's own failure handling runs first, then the view is told.
                        super.onFailure(response)
                        view?.checkVersionFinish(null, true)
                    }
                })
    }

    /**
     * The title is "V" plus the version, so version 2.1.0 shows as V2.1.0.
     */
    fun showUpdateDialog(response: VersionCheckResponse) {
        val dialog = CommonDialog(activity)
        dialog.setDialogTitle("V" + response.version)
        dialog.setMessage(response.updateContent)
        dialog.setPositiveButton(activity.getString(R.string.certain), View.OnClickListener {
            dialog.dismiss()
            permissionHelper?.startDownload(response)
        })
        // Forced updates get no later button, so the only button offered starts the download.
        if (!response.isForce) {
            dialog.setNegativeButton(activity.getString(R.string.update_later), View.OnClickListener {
                dialog.dismiss()
                view?.checkVersionFinish(null, true)
            })
        }
        dialog.show()
    }

    fun showExitDialog() {
        val dialog = CommonDialog(activity)
        dialog.setMessage(activity.getString(R.string.exit_app_notice))
        dialog.setPositiveButton(activity.getString(R.string.certain), View.OnClickListener {
            dialog.dismiss()
            exitApplication()
        })
        dialog.addCancelButton()
        dialog.show()
    }

    fun exitApplication() {
        BaseApplication.app.exitApp()
    }

    /**
     * An inner class so it can reach the presenter's activity for the system service and
     * preferences.
     */
    inner class PermissionHelper {
        var receiver: BroadcastReceiver? = null

        // DownloadReceiver installs the APK whose download id is stored under "id" in "clientVersion".
        fun startDownload(response: VersionCheckResponse) {
            // The APK is saved in the app's external Downloads folder as sxg_<buildNumber>.apk;
            // build 42 gives sxg_42.apk.
            val request = DownloadManager.Request(Uri.parse(response.resourceUrl))
                    .setMimeType("application/vnd.android.package-archive")
                    .setTitle(activity.getString(R.string.sxg_app_name))
                    .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "sxg_${response.buildNumber}.apk")
            // enqueue returns the download id, which is then stored in preferences.
            val id = (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            PrefsUtil.getPrefsWithListener(activity, "clientVersion", null).edit().putLong("id", id).apply()
        }
    }
}
