/*
 * Builds the login request body from the phone number and check code, and adds the device model
 * and a terminal id, both read once at construction.
 */
package com.torlenor.sxgphone.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.TerminalId

/**
 * 登录接口请求参数
 */
class LoginReq(phone: String?, checkCode: String?) : BaseRequest() {

    private var phone: String?
    private var checkCode: String?
    private val unitType: String?
    private val mobileTerminal: String?

    init {
        this.phone = phone
        this.checkCode = checkCode
        this.unitType = DeviceInfo.getDeviceModel()
        // Needs the application instance to exist, so build this only after the app has started;
        // each construction logs the terminal id.
        this.mobileTerminal = TerminalId.getTerminalId(BaseApplication.getInstance())
        AppLogger.i("登录请求", "获取手机终端号=" + mobileTerminal)
    }

}
