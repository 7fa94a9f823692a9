/*
 * Holds a sales period; the setter replaces null with an empty string, but the constructor does
 * not.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class GetAllStoreSalesReq(private var period: String?) : BaseRequest() {

	fun setPeriod(period: String?) {
		this.period = period ?: ""
	}
}
