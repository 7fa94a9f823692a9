/*
 * Request for an agency's extra files, kept in four numbered protocol slots and four lease slots
 * that the init methods fill from lists by position.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest
import java.io.File

class UploadAgencyAdditionalReq : BaseRequest() {
    /**
     * Reading a null agencyCode yields "", so callers never see null.
     */
    var agencyCode: String? = null
        get() = field ?: ""
        set(value) {
            field = value
        }
    var cmccProtocol_1: File? = null
    var cmccProtocol_2: File? = null
    var cmccProtocol_3: File? = null
    var cmccProtocol_4: File? = null

    var leaseCertificate_1: File? = null
    var leaseCertificate_2: File? = null
    var leaseCertificate_3: File? = null
    var leaseCertificate_4: File? = null

    /**
     * 初始化cmcc协议文件参数
     */
    fun initCmccProtocolParams(cmccFiles: List<File?>) {
        // Clearing all four first leaves no stale file from an earlier call; e.g. a list of two
        // fills slots 1 and 2 and leaves 3 and 4 null.
        cmccProtocol_1 = null
        cmccProtocol_2 = null
        cmccProtocol_3 = null
        cmccProtocol_4 = null
        // Entries past index 3 are ignored, and null entries stay null.
        for (idx in cmccFiles.indices) {
            when (idx) {
                0 -> cmccProtocol_1 = cmccFiles[idx]
                1 -> cmccProtocol_2 = cmccFiles[idx]
                2 -> cmccProtocol_3 = cmccFiles[idx]
                3 -> cmccProtocol_4 = cmccFiles[idx]
            }
        }
    }

    /**
     * 初始化租赁证书文件参数
     */
    fun initleaseCertificationParams(leaseFiles: List<File?>) {
        // Same reset-then-fill rule as the protocol files.
        leaseCertificate_1 = null
        leaseCertificate_2 = null
        leaseCertificate_3 = null
        leaseCertificate_4 = null
        for (idx in leaseFiles.indices) {
            when (idx) {
                0 -> leaseCertificate_1 = leaseFiles[idx]
                1 -> leaseCertificate_2 = leaseFiles[idx]
                2 -> leaseCertificate_3 = leaseFiles[idx]
                3 -> leaseCertificate_4 = leaseFiles[idx]
            }
        }
    }
}
