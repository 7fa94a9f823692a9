/*
 * Holds compile-time flags, the Bugly app id and the service base address as constants.
 */
package com.torlenor.sxgphone.common

interface BaseConfig {
    companion object {
        const val ifOpenLog = false
        const val ifMustMeglive=true
        const val BUGLY_APPID="YOUR_BUGLY_APPID"
        const val HOST = "https://service.example/suixingou/rest/sxg_blu/"
    }
}
