/*
 * Carries a clerk code and a status.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class ChangeClerkStatusReq(clerkCode:String?,status:String) : BaseRequest() {

	private var clerkCode: String? = null
	private var status: String = "1"

	/**
	 * The constructor keeps a null clerk code as null; only the setters turn null into an empty
	 * string.
	 */
	init {
		this.clerkCode = clerkCode
		this.status = status
	}

	fun setClerkCode(clerkCode: String?) {
		this.clerkCode = clerkCode ?: ""
	}

	fun setStatus(status: String?) {
		this.status = status ?: ""
	}

}
