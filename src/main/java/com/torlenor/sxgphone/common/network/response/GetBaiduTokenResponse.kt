package com.torlenor.sxgphone.common.network.response

class GetBaiduTokenResponse {
    val access_token: String = ""
    /**
     * Counted in seconds; for example, 2592000 is 30 days.
     */
    val expires_in: Long = 0//Access Token的有效期(秒为单位)
    val refresh_token: String = ""//使用此Token可以刷新新的token
    val scope: String = ""//通过access_token获取到用户的可授权api数据范围

    //以下字段用于支持多用户调用
    val session_key: String = ""//用户session key。高级功能加密使用的秘钥。
    val session_secret: String = ""//加密使用的Key。

}
