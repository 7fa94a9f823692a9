/*
 * Store code and coordinates for the clerk location check.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

/**
 *
 * 检查导购位置
 */
class CheckClerkLocationReq(
    storeCode: String?,
    longitude: String?,
    latitude: String?
) : BaseRequest() {
    /**
     * A property initializer bypasses the setter, so a null constructor argument stays null; only
     * later assignments turn null into an empty string. Note that longitude comes before latitude
     * in the constructor.
     */
    var storeCode: String? = storeCode
        set(value) {
            field = value ?: ""
        }

    var latitude: String? = latitude
        set(value) {
            field = value ?: ""
        }

    var longitude: String? = longitude
        set(value) {
            field = value ?: ""
        }

}
