/*
 * Wraps RxPermissions for one activity. Each request asks for all the given permissions together
 * and calls the callback's isGranted only when every one of them is granted; otherwise it shows a
 * toast. The storage and camera helpers are shorthands for fixed permission sets.
 */
package com.torlenor.sxgphone.common.util

import android.Manifest
import android.app.Activity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R

/**
 * 权限请求类.
 */
class RxPermissionUtil(private val activity: Activity) {
    private var permissionRequester : RxPermissions? =null
    init {
        permissionRequester =   RxPermissions(activity)
    }

    /**
     * 提示必现权限
     * @param permissions Array<out String>
     */
    private fun showPermissionDeniedMessage(vararg permissions: String) {
        showToast(activity, BaseApplication.app.getString(R.string.not_grant_need_permission))
    }

    /**
     * 请求权限,并在被拒绝和同意权限时作出反馈
     * @param result CheckResult
     * @param checkPermissions Array<out String>
     */
    fun requestPermissions(result: CheckResult?, vararg checkPermissions: String) {
        // requestEachCombined emits one combined Permission, and its granted flag is true only if
        // all permissions were granted. When result is null, neither the callback nor the toast
        // runs.
        permissionRequester?.requestEachCombined(*checkPermissions)!!.subscribe { permission ->
            result?.apply {
                if (permission.granted) {
                    isGranted()
                } else {
                    showPermissionDeniedMessage(*checkPermissions)
                }
            }
        }
    }

    /**
     * 请求读写和SD卡权限
     * @param result CheckResult
     */
    fun requestStoragePermission(result: CheckResult?) {
        requestPermissions(result, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * 请求摄像头权限
     * @param result CheckResult
     */
    fun requestCameraPermission(result: CheckResult?) {
        requestPermissions(result, Manifest.permission.CAMERA)
    }

    /**
     * Called only on a full grant; a denial produces the toast and no callback.
     */
    interface CheckResult {
        fun isGranted()
    }
}
