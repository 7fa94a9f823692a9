/*
 * Plain holder of an agency code; unlike its siblings, it doesn't extend BaseRequest.
 */
package com.torlenor.sxgphone.store.network.request

class GetStoreListReq(var agencyCode: String)
