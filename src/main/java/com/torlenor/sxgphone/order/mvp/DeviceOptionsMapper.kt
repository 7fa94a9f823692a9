/*
 * Links the two requests behind loadPackages. It receives the meal package list response, stores
 * its result in OrderState, and replaces it in the stream with the device options request. Because
 * of that side effect, meal types are cached before the device response reaches any subscriber.
 */
package com.torlenor.sxgphone.order.mvp

import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.order.OrderState
import com.torlenor.sxgphone.order.network.OrderRetrofit
import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse
import com.torlenor.sxgphone.order.pojo.DeviceInfo
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * A stateless singleton, so one instance serves every flatMap call.
 */
object DeviceOptionsMapper : Function<BaseResponse<List<GetMealTypesResponse.MealTypeInfo>>, Observable<BaseResponse<List<DeviceInfo>>>> {

    override fun apply(t: BaseResponse<List<GetMealTypesResponse.MealTypeInfo>>): Observable<BaseResponse<List<DeviceInfo>>> {
        return fetchDeviceOptions(t)
    }

    private fun fetchDeviceOptions(response: BaseResponse<List<GetMealTypesResponse.MealTypeInfo>>): Observable<BaseResponse<List<DeviceInfo>>> {
        // A null result becomes an empty list, so later lookups iterate nothing instead of
        // failing.
        OrderState.instance.mealTypes = response.result ?: ArrayList()
        return OrderRetrofit.service.getDeviceOptions()
    }

}
