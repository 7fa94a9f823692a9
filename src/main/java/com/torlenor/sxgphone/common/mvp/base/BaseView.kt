/*
 * Screen callbacks: the version check result and a successful submit.
 */
package com.torlenor.sxgphone.common.mvp.base

import com.torlenor.sxgphone.common.network.response.VersionCheckResponse

interface BaseView {
    fun checkVersionFinish(response: VersionCheckResponse?, ignoreResult: Boolean)
    fun submitSuccess()
}
