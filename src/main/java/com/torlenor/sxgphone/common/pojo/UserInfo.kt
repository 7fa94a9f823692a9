/*
 * Describes a store and clerk record whose fields default to "". setCurUserInfo copies its store
 * fields and signing status into the application's current GlobalUserInfo. It then saves that user
 * as JSON under "userInfo" through PrefsUtil. syncStatusText and signStatusText turn the status
 * codes into localized display strings.
 */
package com.torlenor.sxgphone.common.pojo

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.util.PrefsUtil

class UserInfo {
    val storeCode: String? = ""
    //门店名称
    val storeName: String? = ""
    var storeProvince: String? = ""
    var storeCity: String? = ""
    val storeCreditAmount: String? = ""//额度
    val storeSyncStatus: String? = ""//认证门店标识
    val name: String? = ""//店员姓名
    val phone: String? = ""//店员电话号
    val certNo: String? = ""//店员证件号码
    val clerkCode: String? = ""//店员认证码
    val signStatus: String? = ""//是否签约
    val clerkSyncStatus: String? = ""//认证状态
    val clerkCreditAmount: String? = ""//店员额度

    fun setCurUserInfo() {
        //最后选门店,要进行账号中的当前门店的切换
        val curUser = BaseApplication.app.curUser
        // Only the store fields and signStatus are overwritten. The current user's token, clerk
        // identity and role stay unchanged.
        if (null != curUser) {
            curUser.storeCode = storeCode
            curUser.storeName = storeName
            curUser.storeProvince = storeProvince
            curUser.storeCity = storeCity
            curUser.signStatus = signStatus
        }
        // Saves the whole current user, so the stored copy reflects the store just switched to.
        PrefsUtil.putValue(BaseApplication.app, "userInfo", BaseApplication.gson.toJson(BaseApplication.app.curUser))
    }

    /**
     * Maps "0" to waiting, "1" to auditing, "2" to success and "3" to failure. Any other code,
     * including null or "", yields an empty string.
     */
    val syncStatusText: String get() {
        return when (clerkSyncStatus) {
            "0" -> BaseApplication.app.getString(R.string.common_audit_status_str_wait_audit)
            "1" -> BaseApplication.app.getString(R.string.common_audit_status_str_is_auditing)
            "2" -> BaseApplication.app.getString(R.string.common_audit_status_str_audit_success)
            "3" -> BaseApplication.app.getString(R.string.common_audit_status_str_audit_failure)
            else -> ""
        }
    }


    /**
     * Only the exact strings "true" and "false" get a label; every other value shows as blank
     * text.
     */
    val signStatusText: String get() {
        return when (signStatus) {
            "true" -> BaseApplication.app.getString(R.string.clerk_sign_status_str_sign_success)//签约成功
            "false" -> BaseApplication.app.getString(R.string.clerk_sign_status_str_not_sign)//未签约
            else -> ""
        }
    }
}
