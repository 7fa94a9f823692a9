package com.torlenor.sxgphone.common.util

import android.webkit.JavascriptInterface

import com.torlenor.sxgphone.common.BaseApplication

/**
 * Exposed to WebView JavaScript; returns the current user as Gson JSON.
 */
class ClerkInfoBridge {

    @JavascriptInterface
    fun setClerkInfo(): String {
        return BaseApplication.gson.toJson(BaseApplication.app.curUser)
    }
}
