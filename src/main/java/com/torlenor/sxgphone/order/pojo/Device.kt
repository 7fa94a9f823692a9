/*
 * Immutable record of one device, its brand and a market price kept as text.
 */
package com.torlenor.sxgphone.order.pojo

data class Device(
    val id: Int,
    val name: String,
    val brand: String,
    val brandAgent: Any,
    val marketPrice: String,
    val type: String
)
