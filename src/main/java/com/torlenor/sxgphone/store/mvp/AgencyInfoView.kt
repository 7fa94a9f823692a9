/*
 * Callback that receives the agency code, possibly null, after an upload.
 */
package com.torlenor.sxgphone.store.mvp

/**
 * 代理商资料认证view接口
 */
interface AgencyInfoView {

    fun uploadAgencyInfoSuccess(agencyCode: String?)

}
