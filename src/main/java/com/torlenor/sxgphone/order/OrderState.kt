/*
 * Keeps one shared OrderState whose meal type and device lists start empty and are replaced by
 * assignment.
 */
package com.torlenor.sxgphone.order

import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse
import com.torlenor.sxgphone.order.pojo.DeviceInfo

class OrderState {
    companion object {
        fun getInstance(): OrderState {
            return InstanceHolder.state
        }
        /**
         * Java sees this getter as instance() on the companion, returning the same object as
         * getInstance().
         */
        val instance: OrderState @JvmName("instance") get() = getInstance()
    }

    var mealTypes: List<GetMealTypesResponse.MealTypeInfo> = ArrayList()

    var devices: List<DeviceInfo> = ArrayList()

    // Holds the shared instance, created on first access
    private object InstanceHolder {
        val state = OrderState()
    }

}
