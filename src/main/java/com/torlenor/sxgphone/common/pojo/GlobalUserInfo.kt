/*
 * Holds the logged-in account's session state: the token, the clerk and current-store details, the
 * signing status and a role code. The role checks compare role against the companion codes "10",
 * "11" and "12". isClerkInPickedStore also requires storeCode to equal the given store. Signing
 * state lives in the string signStatus, which setSignStatus writes and isSignStatus reads back.
 */
package com.torlenor.sxgphone.common.pojo

data class GlobalUserInfo(
        var token: String? //用于唯一标识此次登录
) {
    var clerkCode: String? = ""
    var storeCode: String? = ""
    var storeName: String? = ""
    //门店所属省
    var storeProvince: String? = ""
    //门店所属市
    var storeCity: String? = ""
    var clerkName: String? = ""
    var certNo: String? = "" //营业执照
    var signStatus: String? = "false"//是否签约
    var phone: String? = ""
    //角色 (10-客户  11-普通店员  12-本机管理员)
    var role: String? = ""
    private var isSignStatus: Boolean = false

    fun setSignStatus(signStatus: Boolean) {
        isSignStatus = signStatus
        this.signStatus = signStatus.toString()
    }

    fun isSignStatus(): Boolean {
        // Only the exact string "true" counts as signed; null, "" and any other value read as
        // false.
        return signStatus == "true"
    }

    val isCustomer: Boolean get() {
        return role == ROLE_CUSTOMER
    }

    /**
     * Uses the same test as isNormalClerk.
     */
    val isOnlyNormalClerk: Boolean get() {
        return role == ROLE_NORMAL_CLERK
    }

    fun isClerkInPickedStore(curStoreCode: String?): Boolean {
        return isNormalClerk() && storeCode == curStoreCode
    }

    val isManager: Boolean get() {
        return role == ROLE_APP_MANAGER
    }

    fun isNormalClerk(): Boolean {
        return role == ROLE_NORMAL_CLERK
    }

    /**
     * These codes are vars, so reassigning one changes the result of every role check that reads
     * it.
     */
    companion object {
        var ROLE_NORMAL_CLERK = "11"
        var ROLE_APP_MANAGER = "12"
        var ROLE_CUSTOMER = "10"
    }
}
