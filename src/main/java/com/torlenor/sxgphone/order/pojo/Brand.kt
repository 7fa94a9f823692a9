/*
 * Groups the devices listed under one brand name, nested inside DeviceInfo.
 */
package com.torlenor.sxgphone.order.pojo

data class Brand(
    val brand: String,
    val device: List<Device>
)
