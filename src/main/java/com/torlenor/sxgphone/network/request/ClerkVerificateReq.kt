/*
 * Holds the name, certificate number and face image for clerk verification, and reports complete
 * only when neither text is blank and the image file is set and exists on disk.
 */
package com.torlenor.sxgphone.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

import java.io.File

/**
 * 店员信息认证请求
 */
class ClerkVerificateReq : BaseRequest() {

    var name: String = ""
    var certNo: String = ""
    var facepp: File? = null

    fun isReqInfoComplete(): Boolean {
        return if (name.isNotBlank() && certNo.isNotBlank() && facepp != null && facepp!!.exists()) {
            true
        } else false
    }
}
