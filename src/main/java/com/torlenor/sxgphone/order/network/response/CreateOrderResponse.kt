/*
 * Holds only the order number returned when an order is created.
 */
package com.torlenor.sxgphone.order.network.response

class CreateOrderResponse {

    internal var orderNo = ""
}
