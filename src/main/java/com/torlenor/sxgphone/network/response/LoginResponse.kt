package com.torlenor.sxgphone.network.response

/**
 * 登录成功之后返回的数据
 */
class LoginResponse(
    val token: String?,
    val clerkCode: String?,
    val storeCode: String?,
    val storeName: String?,
    val storeProvince: String?,
    val storeCity: String?,
    val clerkName: String?,
    val signStatus: String?,
    val phone: String?,
    val role: String?
) {
}
