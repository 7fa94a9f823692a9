/*
 * Single shared accessor that returns whatever user info BaseApplication.app holds, which may be
 * null.
 */
package com.torlenor.sxgphone.common.user

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo

class UserInfoManager private constructor() {
    fun getUserInfo(): GlobalUserInfo? = BaseApplication.app.userInfo

    companion object {
        private val instance = UserInfoManager()

        @JvmStatic
        fun getInstance(): UserInfoManager = instance
    }
}
