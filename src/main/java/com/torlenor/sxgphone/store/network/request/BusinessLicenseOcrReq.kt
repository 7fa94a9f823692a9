/*
 * Holds one image string, empty by default, and does not extend BaseRequest.
 */
package com.torlenor.sxgphone.store.network.request

class BusinessLicenseOcrReq {
    var image: String = ""
}
