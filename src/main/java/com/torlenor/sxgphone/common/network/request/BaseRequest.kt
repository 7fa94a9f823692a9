/*
 * Builds an OkHttp multipart form body from any request object's declared fields by reflection,
 * and supplies an interceptor that adds common headers to every call. setMultiPartReq walks each
 * field and sends File values through addFile2Form, which compresses files over 1 MiB. Maps, lists
 * and arrays are expanded into several parts, and any other value becomes a text part. Subclasses
 * inherit it so that their own fields become form parts. toString logs the object as JSON before
 * returning the default string.
 */
package com.torlenor.sxgphone.common.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.LubanCompressUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.lang.reflect.Field

open class BaseRequest {

    fun setMultiPartReq(reqData: Any): MultipartBody {
        val multipartBuilder: MultipartBody.Builder =
                MultipartBody.Builder().setType(MultipartBody.FORM);
        // getDeclaredFields returns only fields declared on the runtime class, not inherited ones,
        // and in no guaranteed order, so the order of the parts is not fixed.
        for (field: Field in reqData.javaClass.getDeclaredFields()) {
            // 设置属性可访问
            field.setAccessible(true)
            try {
                val fieldName: String = field.getName()
                val value: Any? = field.get(reqData)
                // Null fields produce no part at all, so the server sees them as absent rather
                // than empty.
                if (value == null) {//值为null时跳过
                    continue;
                }
                if (value is File) {
                    addFile2Form(value, fieldName, multipartBuilder)
                } else if (value is Map<*, *>) {
                    // Each entry becomes a part named by its key, and keys are cast to String. A
                    // null entry value is sent as the text "null".
                    for ((key, value) in value) {
                        if (value is File) {
                            addFile2Form(value, key as String, multipartBuilder)
                        } else {
                            multipartBuilder.addFormDataPart(key as String, value.toString())
                        }
                    }
                } else if (value is List<*>) {
                    // List elements have no field name. A File uses its own file name as the part
                    // name, and any other element is sent with its text as both name and value, so
                    // "abc" becomes the part abc=abc.
                    for (fileValue: Any? in value) {
                        if (fileValue is File) {
                            addFile2Form(fileValue,
                                    fileValue.name,
                                    multipartBuilder)
                        } else {
                            multipartBuilder.addFormDataPart(
                                    fileValue.toString(),
                                    fileValue.toString())
                        }
                    }
                } else if (value is Array<*>) {
                    // Arrays are handled exactly like lists.
                    for (fileValue: Any? in value) {
                        if (fileValue is File) {
                            addFile2Form(fileValue,
                                    fileValue.name,
                                    multipartBuilder)
                        } else {
                            multipartBuilder.addFormDataPart(
                                    fileValue.toString(),
                                    fileValue.toString())
                        }
                    }
                } else {
                    // Any other value, such as a String or a number, is sent as
                    // fieldName=value.toString().
                    multipartBuilder.addFormDataPart(fieldName, value.toString())
                }
            } catch (e: IllegalArgumentException) {
                // Only this field is skipped. The remaining fields are still added.
                e.printStackTrace();
            }
        }
        return multipartBuilder.build()
    }

    /**
     * Every file part is typed application/octet-stream. The size test is strictly greater than
     * 1048576 bytes, so a file of exactly 1024 KB is sent unchanged, while a 1500 KB file is
     * replaced by LubanCompressUtil's compressed result and still keeps its original file name.
     */
    private fun addFile2Form(
            file: File, partName: String, builder: MultipartBody.Builder) {
        val contentType = MediaType.parse("application/octet-stream")
        // The size is logged in KB as a float, so 2048 bytes logs as 2.0.
        AppLogger.error("BaseRequest", "上传文件" + file.path + "，大小=" + (file.length() / 1024f))
        if (file.length() > 1024 * 1024) {
            AppLogger.error("BaseRequest", "上传文件超过1M，需二次压缩");
            builder.addFormDataPart(partName,
                    file.name,
                    RequestBody.create(contentType,
                            LubanCompressUtil.instance.compressFile(file.path)))
        } else {
            builder.addFormDataPart(partName,
                    file.name, RequestBody.create(contentType, file))
        }
    }


    /**
     * Rebuilds each outgoing request with fixed headers, and header() replaces any existing value
     * of the same name. The token falls back to an empty string when there is no user info or
     * token, so the token header is always present.
     */
    class ReqHead : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response? {
            val request = chain.request().newBuilder()
                    .header("token", BaseApplication.instance.userInfo?.token ?: "")
                    .header("appType", "Android")
                    .header("appVersion", BaseApplication.instance.versionName)
                    .header("appName", "sxg")
                    .header("clientType", DeviceInfo.getDeviceModel())
                    .build()
            // Any exception from proceed is printed and passed on to the caller.
            return try {
                chain.proceed(request)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }
    }

    /**
     * Each call logs the whole object as JSON through Gson, then returns Object's default string
     * rather than the JSON.
     */
    override fun toString(): String {
        AppLogger.debug("BaseRequest",
                BaseApplication.gson.toJson(this))
        return super.toString()
    }

}
