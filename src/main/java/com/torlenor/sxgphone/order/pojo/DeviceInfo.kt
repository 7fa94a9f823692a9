/*
 * Top level of the data: a type label over brands, each listing devices.
 */
package com.torlenor.sxgphone.order.pojo

data class DeviceInfo(
    val type: String,
    val brands: List<Brand>
)
