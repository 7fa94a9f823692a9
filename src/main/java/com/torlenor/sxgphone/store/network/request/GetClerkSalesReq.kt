/*
 * Holds store, clerk and paging values for clerk sales. The string setters replace null with an
 * empty string, while the constructor stores null as given.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class GetClerkSalesReq(private var storeCode: String?, private var clerkCode: String?,private var pageNum:Int,private var pageSize:Int) : BaseRequest() {

	fun setStoreCode(storeCode: String?) {
		this.storeCode = storeCode ?: ""
	}

	fun setClerkCode(clerkCode: String?) {
		this.clerkCode = clerkCode ?: ""
	}

	fun setPageNum(pageNum:Int){
		this.pageNum = pageNum
	}
	fun setPageSize(pageSize:Int){
		this.pageSize = pageSize
	}
}
