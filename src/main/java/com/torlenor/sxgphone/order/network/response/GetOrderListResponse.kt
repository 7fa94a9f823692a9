/*
 * Wraps an order-list reply as a list of OrderDetail. It also nests an OrderInfo type whose fields
 * are all nullable private strings. Each OrderInfo getter maps a null field to an empty string, so
 * readers never see null.
 */
package com.torlenor.sxgphone.order.network.response

import com.torlenor.sxgphone.order.pojo.OrderDetail

import java.util.ArrayList

class GetOrderListResponse{
    private var orders: List<OrderDetail>? = null
    /**
     * Returns a new empty ArrayList when orders is null, and does not store that list back, so
     * callers can iterate without null checks.
     */
    fun getOrders(): List<OrderDetail> = orders?: ArrayList()

    class OrderInfo {

        private var refId: String? = null
        private var clerkCode: String? = null
        private var createTime: String? = null
        private var deviceId: String? = null
        private var deviceName: String? = null
        private var phoneModel: String? = null
        private var loanAmount: String? = null
        private var phone: String? = null
        private var terms: String? = null
        private var heigestSubsidy: String? = null
        private var status: String? = null

        fun getRefId() = this.refId ?: ""
        fun getClerkCode() = this.clerkCode ?: ""
        fun getCreateTime() = this.createTime ?: ""
        fun getDeviceId() = this.deviceId ?: ""
        fun getDeviceName() = this.deviceName ?: ""
        fun getPhoneModel() = this.phoneModel ?: ""
        fun getLoanAmount() = this.loanAmount ?: ""
        fun getPhone() = this.phone ?: ""
        fun getTerms() = this.terms ?: ""
        fun getHeigestSubsidy() = this.heigestSubsidy ?: ""
        fun getStatus() = this.status ?: ""

        // Setters store an empty string in place of null; clerkCode, deviceId, phoneModel and
        // heigestSubsidy have no setter, so their getters return an empty string while unset.
        fun setStatus(value: String?) {
            this.status = value ?: ""
        }
        fun setCreateTime(value: String?) {
            this.createTime = value ?: ""
        }

        fun setRefId(value: String?){
            this.refId = value ?: ""
        }

        fun setDeviceName(value: String?){
            this.deviceName = value ?: ""
        }

        fun setLoanAmount(value: String?){
            this.loanAmount = value ?: ""
        }

        fun setPhone(value: String?){
            this.phone = value ?: ""
        }

        fun setTerms(value: String?){
            this.terms = value ?: ""
        }

    }
}
