/*
 * Carries only the agency code, which is fixed at construction.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

class AgencyInfoReq(val agencyCode: String) : BaseRequest() {

}
