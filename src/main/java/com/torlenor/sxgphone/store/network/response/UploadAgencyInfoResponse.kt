/*
 * Holds the agency code returned after an upload, reported as an empty string when it is absent.
 */
package com.torlenor.sxgphone.store.network.response

class UploadAgencyInfoResponse {

    private var agencyCode: String? = null

    fun getAgencyCode(): String = agencyCode ?: ""
}
