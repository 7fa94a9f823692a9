package com.torlenor.sxgphone.common.util

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.torlenor.sxgphone.common.BaseApplication

import java.lang.reflect.Type

/**
 * Registered with ARouter as its JSON service; every conversion delegates to the shared
 * BaseApplication.gson, and init does nothing.
 */
@Route(path = "/service/json")
class GsonSerializationService : SerializationService {
    override fun init(context: Context?) {}

    override fun <T> json2Object(input: String?, clazz: Class<T>?): T {
        return BaseApplication.gson.fromJson(input, clazz)
    }

    override fun object2Json(instance: Any?): String {
        return BaseApplication.gson.toJson(instance)
    }

    override fun <T> parseObject(input: String?, clazz: Type?): T {
        return BaseApplication.gson.fromJson(input, clazz);
    }
}
